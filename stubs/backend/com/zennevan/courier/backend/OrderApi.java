package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennevan.courier.backend.Backend.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Orders area of the courier service (primary host).
 * Table "orders": OrderInfo records plus courier_id (the courier holding it, "" = not taken) and
 * shop_id; order_status 10 new/assigned, 20 pending delivery, 30 delivering, 40 done, 98/99
 * cancelled. Lists are 10 a page; "pages" is the page count, "total" the order count.
 * Contract (params beside courier_id/courier_session → data):
 *
 * order.get_assign_list {} → {list: the courier's status-10 orders (expire_time set)}
 * order.get_shop_list {} → {list: [{shop_id, shop_name}] of shops with orders to take (school)}
 * order.cancel_assign {order_id} → {}: the courier gives back an assigned order
 * order.confirm {order_ids: [long]} → {}: takes the orders (10→20). Failure: data {list:
 *   [{order_id, order_status, order_status_title}]}, the current state of each order not taken.
 * order.assign_success {order_id, type 0 manual / 5 assigned / 8 appended} → the OrderInfo
 * order.get_detail {order_id} → the OrderInfo with list (goods) and tracking times
 * order.edit_receiver {order_id, address, receive_phone, money, time, latitude, longitude} → {}
 * order.get_reject_types {} → {list: [{reject_type, reject_type_title}]} (table reject_types)
 * order.reject {order_id, reject_type, reason (absent if none)} → {}: the order becomes 99
 * order.start_delivery {order_id, latitude, longitude, address} → {}: 20→30
 * order.finish_delivery {order_id, address} → {}: 30→40
 * order.get_list {order_status "20"|"30"|"40,99,98", order_logic_type, page, gt_order_id} →
 *   {list, pages, total}: the courier's orders in those states (ids after gt_order_id unless "0")
 * order.get_shop_orders {shop_id, page, page_size 10, gt_order_id} → {list, pages}
 * order.get_wait_list {serial_number, is_collect 0 any/1/2, order_status "20,99", tail_number,
 *   platform_id ("" any), order_logic_type, page} → {list, pages}
 * order.get_platforms {type} → {list: [{platform_id, platform_name}]} (table platforms)
 * order.get_platform_orders {platform_id, from_name, address, from_phone, receive_phone,
 *   gt_order_id, page} → {list, pages, total, surplus_count}
 * order.get_platform_order {platform_id, platform_sn} → the OrderInfo
 * order.add_platform_order {platform_id, platform_sn} → {order_id}: the courier takes it
 *
 * Here (the courier's own orders; detail, receiver, reject, assign_success and the platform methods
 * are in OrderDetailApi, PushApi and PlatformApi): lists are in order_id order and ignore order_logic_type; with a
 * gt_order_id other than "0"/0 a list gives the first page of the ids after it. An order to take is
 * status 10, not past its expire_time, and the courier's own or nobody's (courier_id ""); the
 * school lists (shops, a shop's orders) show nobody's orders of shops in the courier's branch.
 * get_wait_list matches serial_number as part of serial_number, tail_number as the end of
 * receive_phone.
 */
public class OrderApi implements Backend.Area {

	private static final int PAGE = 10;

	@Override
	public void register(Backend b) {
		b.on(PRIMARY, "order.get_assign_list", (p, c, s) -> {
			JsonObject data = new JsonObject();
			data.add("list", array(orders(s, o -> mine(o, c) && status(o) == 10)));
			return data;
		});
		b.on(PRIMARY, "order.get_shop_list", (p, c, s) -> {
			JsonArray list = new JsonArray();
			for (JsonObject shop : s.table("shops")) {
				if (str(shop, "branch_id").equals(str(c, "branch_id"))
						&& !orders(s, o -> str(o, "shop_id").equals(str(shop, "shop_id")) && open(o)).isEmpty()) {
					JsonObject one = new JsonObject();
					one.addProperty("shop_id", str(shop, "shop_id"));
					one.addProperty("shop_name", str(shop, "shop_name"));
					list.add(one);
				}
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			return data;
		});
		b.on(PRIMARY, "order.cancel_assign", (p, c, s) -> {
			JsonObject o = s.find("orders", "order_id", str(p, "order_id"));
			if (o == null || !mine(o, c) || status(o) != 10) {
				throw new Fail("订单不存在或已处理");
			}
			o.addProperty("courier_id", "");
			o.addProperty("courier_name", "");
			o.addProperty("courier_phone", "");
			return null;
		});
		b.on(PRIMARY, "order.confirm", (p, c, s) -> {
			JsonArray failed = new JsonArray();
			for (JsonElement id : p.getAsJsonArray("order_ids")) {
				JsonObject o = s.find("orders", "order_id", id.getAsString());
				if (o != null && status(o) == 10 && takeable(o, c)) {
					o.addProperty("courier_id", str(c, "courier_id"));
					o.addProperty("courier_name", str(c, "courier_name"));
					o.addProperty("courier_phone", str(c, "courier_phone"));
					o.addProperty("confirm_name", str(c, "courier_name"));
					o.addProperty("confirm_phone", str(c, "courier_phone"));
					o.addProperty("comfirm_time", Store.time(System.currentTimeMillis()));
					move(o, 20, "待配送");
				} else {
					JsonObject one = new JsonObject();
					one.addProperty("order_id", id.getAsString());
					one.addProperty("order_status", o == null ? 0 : status(o));
					one.addProperty("order_status_title", o == null ? "订单不存在" : status(o) == 10 ? (expired(o) ? "已过期" : "已被他人接单") : "已被接单");
					failed.add(one);
				}
			}
			if (failed.size() > 0) {
				JsonObject data = new JsonObject();
				data.add("list", failed);
				throw new Fail("10001", "有" + failed.size() + "单接单失败", data);
			}
			return null;
		});
		b.on(PRIMARY, "order.start_delivery", (p, c, s) -> {
			move(own(s, p, c, 20), 30, "配送中").addProperty("delivery_time", Store.time(System.currentTimeMillis()));
			return null;
		});
		b.on(PRIMARY, "order.finish_delivery", (p, c, s) -> {
			move(own(s, p, c, 30), 40, "已完成").addProperty("arrive_time", Store.time(System.currentTimeMillis()));
			return null;
		});
		b.on(PRIMARY, "order.get_list", (p, c, s) -> {
			List<String> states = Arrays.asList(str(p, "order_status").split(","));
			return page(orders(s, o -> mine(o, c) && states.contains("" + status(o))), p);
		});
		b.on(PRIMARY, "order.get_shop_orders", (p, c, s) -> page(orders(s, o -> str(o, "shop_id").equals(str(p, "shop_id")) && open(o)), p));
		b.on(PRIMARY, "order.get_wait_list", (p, c, s) -> {
			List<String> states = Arrays.asList(str(p, "order_status").split(","));
			String collect = str(p, "is_collect"), platform = str(p, "platform_id");
			return page(orders(s, o -> mine(o, c) && states.contains("" + status(o))
					&& str(o, "serial_number").contains(str(p, "serial_number"))
					&& str(o, "receive_phone").endsWith(str(p, "tail_number"))
					&& (platform.isEmpty() || platform.equals(str(o, "platform_id")))
					&& (collect.isEmpty() || collect.equals("0") || collect.equals(str(o, "is_collect")))), p);
		});
	}

	/** The orders that pass the filter, in order_id order. */
	private static List<JsonObject> orders(Store s, Predicate<JsonObject> filter) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : s.table("orders")) {
			if (filter.test(o)) {
				rows.add(o);
			}
		}
		rows.sort((x, y) -> Long.compare(Long.parseLong(str(x, "order_id")), Long.parseLong(str(y, "order_id"))));
		return rows;
	}

	/** A list reply of PAGE rows: the page asked for, or the first page after gt_order_id when one is given. */
	static JsonObject page(List<JsonObject> rows, JsonObject p) {
		String gt = str(p, "gt_order_id");
		List<JsonObject> from = rows;
		int page = p.has("page") ? p.get("page").getAsInt() : 1;
		if (!gt.isEmpty() && !gt.equals("0")) {
			from = new ArrayList<JsonObject>();
			for (JsonObject o : rows) {
				if (Long.parseLong(str(o, "order_id")) > Long.parseLong(gt)) {
					from.add(o);
				}
			}
			page = 1;
		}
		JsonObject data = Store.page(from, page, PAGE);
		data.addProperty("pages", (rows.size() + PAGE - 1) / PAGE);
		data.addProperty("total", rows.size());
		return data;
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	/** The courier's order in the given state, or a failure. */
	private static JsonObject own(Store s, JsonObject p, JsonObject c, int status) throws Fail {
		JsonObject o = s.find("orders", "order_id", str(p, "order_id"));
		if (o == null || !mine(o, c)) {
			throw new Fail("订单不存在");
		}
		if (status(o) != status) {
			throw new Fail("订单状态已改变，请刷新");
		}
		return o;
	}

	private static JsonObject move(JsonObject o, int status, String title) {
		o.addProperty("order_status", status);
		o.addProperty("order_status_title", title);
		return o;
	}

	private static int status(JsonObject o) {
		return o.get("order_status").getAsInt();
	}

	private static boolean mine(JsonObject o, JsonObject c) {
		return str(o, "courier_id").equals(str(c, "courier_id"));
	}

	/** Nobody's status-10 order still in time (a school shop's order to take). */
	private static boolean open(JsonObject o) {
		return status(o) == 10 && str(o, "courier_id").isEmpty() && !expired(o);
	}

	private static boolean takeable(JsonObject o, JsonObject c) {
		return (mine(o, c) || str(o, "courier_id").isEmpty()) && !expired(o);
	}

	private static boolean expired(JsonObject o) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(o, "expire_time")).getTime() < System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}
}
