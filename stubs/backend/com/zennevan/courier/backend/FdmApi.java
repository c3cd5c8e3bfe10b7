package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PARTNER;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennevan.courier.backend.Backend.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The partner parcel platform (飞到门, host Backend.PARTNER). Table "fdm_orders": one row a leg
 * (order_branch_id) of an order (order_id), with the FDMOrerInfo/FdmItem/FdmInfo fields plus
 * branch_id, courier_id, stage, pickup_password (the sender's 6 digits) and receive_password (the
 * receiver's 6 digits); tests read the passwords from the store. A relay order (is_relay 1) has two
 * legs: dispatch_type 10 picks up, dispatch_type 20 delivers after taking it over by the order's QR.
 * Stages: branch_new (the branch manager is to confirm) → wait_distribute → to_deliver (given to a
 * courier; is_confim_order "2" until the courier accepts it, "1" after) → delivering → completed
 * (or cancelled). Lists are 10 a page; list rows and details carry no passwords.
 * Contract (params beside courier_id/courier_session → data):
 *
 * Called by FDMHttpForServer (the courier's own legs):
 * courier.get_confirm_order_list {branch_id, flag 1 to deliver (accepted) / 2 delivering / 3 completed, page}
 *   → {list: FdmItem, total, pages, max_kg} (all four required)
 * courier.refuse_order {order_branch_id} → {}: a to_deliver leg goes back to wait_distribute
 * courier.start_distribution, courier.self_start_distribution {order_branch_id, pickup_password} → {}:
 *   to_deliver → delivering if the password is the order's pickup_password; self-delivery of a relay
 *   pickup leg makes it the delivery leg (dispatch_type 20)
 * courier.change_order_info {branch_id, order_id, weight 1..max_kg} → {pay_price, total_price}: a
 *   to_deliver order is repriced, 3.00 a kg more or less than its weight
 * courier.get_order_contact {order_id} → {contact_list: [{title, value}]}: sender, receiver and the
 *   courier of the order's other leg
 * courier.transfer_order {order_id, order_pwd (absent for the QR handover of HttpForServer)} → {}: the
 *   courier's to_deliver delivery leg (dispatch_type 20) → delivering; the delivering pickup leg → completed
 * courier.end_distribution {order_branch_id, receive_password} → {}: delivering → completed if the
 *   password is the order's receive_password
 * courier.get_order_detail {order_id} → FdmInfo (the caller's leg if any) with order_schedule
 *   [{order_schedule_title, date, add_price, courier_name, courier_phone, msg}]
 * courier.send_password {order_id, branch_id, flag 1 sender / 2 receiver} → {}: "sends" the pickup
 *   or receive password by SMS (printed on the console)
 * Called by HttpForServer:
 * courier.get_branch_order_list {branch_id, page, flag 1} → {list: FDMOrerInfo, pages, total}: for a
 *   branch manager (is_brancher 1) the branch's branch_new orders, for a courier the legs given to him
 *   and not yet accepted
 * courier.confirm_branch_order {order_branch_id} → {}: a manager confirms (→ wait_distribute), a
 *   courier accepts (is_confim_order 1)
 * courier.refuse_branch_order {order_branch_id} → {} (a branch manager cancels, a courier refuses:
 *   back to wait_distribute)
 * courier.get_distribution_list {type 2 waiting / 1 distributed, page} → {list: FDMOrerInfo, pages, total}
 * courier.get_branch_couriers {page} → {list: [{courier_id, courier_name}], pages}: the branch's couriers
 * courier.distribute_order {to_courier_id, order_branch_id} → {}: a waiting order, or one its courier
 *   has not accepted yet, goes to a courier of the branch (to_deliver, is_confim_order 2)
 */
public class FdmApi implements Backend.Area {

	private static final int PAGE = 10, MAX_KG = 10;
	/** 续重：每公斤加价（元） */
	private static final double PER_KG = 3.0;

	@Override
	public void register(Backend b) {
		b.on(PARTNER, "courier.get_confirm_order_list", (p, c, s) -> {
			int flag = num(p, "flag");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : s.table("fdm_orders")) {
				if (mine(o, c) && (flag == 1 ? "to_deliver".equals(str(o, "stage")) && "1".equals(str(o, "is_confim_order"))
						: flag == 2 ? "delivering".equals(str(o, "stage")) : flag == 3 && "completed".equals(str(o, "stage")))) {
					rows.add(o);
				}
			}
			JsonObject data = Store.page(shown(rows), num(p, "page"), PAGE);
			data.addProperty("max_kg", MAX_KG);
			return data;
		});
		b.on(PARTNER, "courier.refuse_order", (p, c, s) -> {
			giveBack(leg(s, c, p, "to_deliver"), c);
			return null;
		});
		b.on(PARTNER, "courier.start_distribution", (p, c, s) -> {
			start(leg(s, c, p, "to_deliver"), p, c);
			return null;
		});
		b.on(PARTNER, "courier.self_start_distribution", (p, c, s) -> {
			JsonObject o = leg(s, c, p, "to_deliver");
			start(o, p, c);
			o.addProperty("dispatch_type", "20");
			return null;
		});
		b.on(PARTNER, "courier.change_order_info", (p, c, s) -> {
			JsonObject o = null;
			for (JsonObject r : s.table("fdm_orders")) {
				if (str(r, "order_id").equals(str(p, "order_id")) && mine(r, c) && "to_deliver".equals(str(r, "stage"))) {
					o = r;
				}
			}
			if (o == null) {
				throw new Fail("订单不存在或已取件");
			}
			int weight = num(p, "weight");
			if (weight < 1 || weight > MAX_KG) {
				throw new Fail("重量须在1到" + MAX_KG + "公斤之间");
			}
			double amount = Double.parseDouble(str(o, "order_amount")) + (weight - num(o, "weight")) * PER_KG;
			String price = String.format("%.2f", amount);
			for (JsonObject r : legs(s, str(o, "order_id"))) {
				r.addProperty("weight", "" + weight);
				r.addProperty("order_amount", price);
				r.addProperty("pay_price", price);
			}
			JsonObject data = new JsonObject();
			data.addProperty("pay_price", price);
			data.addProperty("total_price", price);
			return data;
		});
		b.on(PARTNER, "courier.get_order_contact", (p, c, s) -> {
			List<JsonObject> rows = legs(s, str(p, "order_id"));
			if (rows.isEmpty()) {
				throw new Fail("订单不存在");
			}
			JsonArray list = new JsonArray();
			list.add(contact("寄件人 " + str(rows.get(0), "sender"), str(rows.get(0), "sender_phone")));
			list.add(contact("收件人 " + str(rows.get(0), "receiver"), str(rows.get(0), "receiver_phone")));
			for (JsonObject o : rows) {
				if (!mine(o, c) && !str(o, "courier_id").isEmpty()) {
					list.add(contact("交接配送员 " + str(o, "courier_name"), str(o, "courier_phone")));
				}
			}
			JsonObject data = new JsonObject();
			data.add("contact_list", list);
			return data;
		});
		b.on(PARTNER, "courier.transfer_order", (p, c, s) -> {
			JsonObject o = null;
			for (JsonObject r : legs(s, str(p, "order_id"))) {
				if (mine(r, c) && "to_deliver".equals(str(r, "stage")) && "20".equals(str(r, "dispatch_type"))) {
					o = r;
				}
			}
			if (o == null) {
				throw new Fail("没有可交接的订单");
			}
			if (p.has("order_pwd") && !str(o, "pickup_password").equals(str(p, "order_pwd"))) {
				throw new Fail("交接密码错误");
			}
			for (JsonObject r : legs(s, str(p, "order_id"))) {
				if (r != o && "delivering".equals(str(r, "stage"))) {
					finish(r, "已交接");
				}
			}
			state(o, "delivering", "4", "派送中");
			schedule(o, "交接取件", c);
			return null;
		});
		b.on(PARTNER, "courier.end_distribution", (p, c, s) -> {
			JsonObject o = leg(s, c, p, "delivering");
			if (!str(o, "receive_password").equals(str(p, "receive_password"))) {
				throw new Fail("收件密码错误");
			}
			finish(o, "已签收");
			return null;
		});
		b.on(PARTNER, "courier.get_order_detail", (p, c, s) -> {
			JsonObject o = null;
			for (JsonObject r : legs(s, str(p, "order_id"))) {
				if (o == null || mine(r, c)) {
					o = r;
				}
			}
			if (o == null) {
				throw new Fail("订单不存在");
			}
			JsonObject info = shown(Collections.singletonList(o)).get(0);
			JsonArray schedule = new JsonArray();
			schedule.add(event("用户下单", str(o, "create_time"), "", ""));
			if (o.has("order_schedule")) {
				schedule.addAll(o.getAsJsonArray("order_schedule"));
			}
			info.add("order_schedule", schedule);
			return info;
		});
		b.on(PARTNER, "courier.send_password", (p, c, s) -> {
			List<JsonObject> rows = legs(s, str(p, "order_id"));
			if (rows.isEmpty()) {
				throw new Fail("订单不存在");
			}
			JsonObject o = rows.get(0);
			boolean sender = num(p, "flag") == 1;
			System.out.println("【飞到门】短信 " + str(o, sender ? "sender_phone" : "receiver_phone") + "：订单" + str(o, "order_sn")
					+ (sender ? "的寄件密码是" + str(o, "pickup_password") : "的收件密码是" + str(o, "receive_password")));
			o.addProperty(sender ? "pickup_password_sent" : "receive_password_sent", true);
			return null;
		});

		b.on(PARTNER, "courier.get_branch_order_list", (p, c, s) -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : s.table("fdm_orders")) {
				if (brancher(c) ? "branch_new".equals(str(o, "stage")) && str(o, "branch_id").equals(str(c, "branch_id"))
						: mine(o, c) && "to_deliver".equals(str(o, "stage")) && "2".equals(str(o, "is_confim_order"))) {
					rows.add(o);
				}
			}
			return Store.page(shown(rows), num(p, "page"), PAGE);
		});
		b.on(PARTNER, "courier.confirm_branch_order", (p, c, s) -> {
			if (brancher(c)) {
				state(branchOrder(s, c, p, "branch_new"), "wait_distribute", "2", "待分配");
			} else {
				JsonObject o = leg(s, c, p, "to_deliver");
				o.addProperty("is_confim_order", "1");
				schedule(o, "配送员接单", c);
			}
			return null;
		});
		b.on(PARTNER, "courier.refuse_branch_order", (p, c, s) -> {
			if (brancher(c)) {
				state(branchOrder(s, c, p, "branch_new"), "cancelled", "6", "已取消");
			} else {
				giveBack(leg(s, c, p, "to_deliver"), c);
			}
			return null;
		});
		b.on(PARTNER, "courier.get_distribution_list", (p, c, s) -> {
			boolean waiting = num(p, "type") == 2;
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : s.table("fdm_orders")) {
				String stage = str(o, "stage");
				if (str(o, "branch_id").equals(str(c, "branch_id")) && (waiting ? "wait_distribute".equals(stage)
						: "to_deliver".equals(stage) || "delivering".equals(stage))) {
					rows.add(o);
				}
			}
			return Store.page(shown(rows), num(p, "page"), PAGE);
		});
		b.on(PARTNER, "courier.get_branch_couriers", (p, c, s) -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject k : s.table("couriers")) {
				if (str(k, "branch_id").equals(str(c, "branch_id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("courier_id", str(k, "courier_id"));
					o.addProperty("courier_name", str(k, "courier_name"));
					rows.add(o);
				}
			}
			return Store.page(shown(rows), num(p, "page"), PAGE);
		});
		b.on(PARTNER, "courier.distribute_order", (p, c, s) -> {
			if (!brancher(c)) {
				throw new Fail("只有网点负责人可以分配订单");
			}
			JsonObject o = s.find("fdm_orders", "order_branch_id", str(p, "order_branch_id"));
			if (o == null || !str(o, "branch_id").equals(str(c, "branch_id")) || !("wait_distribute".equals(str(o, "stage"))
					|| "to_deliver".equals(str(o, "stage")) && "2".equals(str(o, "is_confim_order")))) {
				throw new Fail("订单不可分配");
			}
			JsonObject to = s.find("couriers", "courier_id", str(p, "to_courier_id"));
			if (to == null || !str(to, "branch_id").equals(str(c, "branch_id"))) {
				throw new Fail("配送员不属于本网点");
			}
			o.addProperty("courier_id", str(to, "courier_id"));
			o.addProperty("courier_name", str(to, "courier_name"));
			o.addProperty("courier_phone", str(to, "courier_phone"));
			o.addProperty("is_confim_order", "2");
			state(o, "to_deliver", "3", "待取件");
			schedule(o, "网点分配", to);
			return null;
		});
	}

	/** The rows as the app gets them: copies without the passwords (those reach the sender and receiver by SMS). */
	private static List<JsonObject> shown(List<JsonObject> rows) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			JsonObject copy = o.deepCopy();
			copy.remove("pickup_password");
			copy.remove("receive_password");
			list.add(copy);
		}
		return list;
	}

	private static boolean brancher(JsonObject courier) {
		return "1".equals(str(courier, "is_brancher"));
	}

	private static boolean mine(JsonObject order, JsonObject courier) {
		return str(order, "courier_id").equals(str(courier, "courier_id"));
	}

	private static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The courier's leg order_branch_id in this stage, or a failure. */
	private static JsonObject leg(Store s, JsonObject c, JsonObject p, String stage) throws Fail {
		JsonObject o = s.find("fdm_orders", "order_branch_id", str(p, "order_branch_id"));
		if (o == null || !mine(o, c) || !stage.equals(str(o, "stage"))) {
			throw new Fail("订单状态已变更");
		}
		return o;
	}

	/** A leg of the manager's branch in this stage, or a failure. */
	private static JsonObject branchOrder(Store s, JsonObject c, JsonObject p, String stage) throws Fail {
		JsonObject o = s.find("fdm_orders", "order_branch_id", str(p, "order_branch_id"));
		if (o == null || !str(o, "branch_id").equals(str(c, "branch_id")) || !stage.equals(str(o, "stage"))) {
			throw new Fail("订单状态已变更");
		}
		return o;
	}

	/** The legs (rows) of an order: one, or two for a relay (dispatch_type 10 pickup, 20 delivery). */
	private static List<JsonObject> legs(Store s, String orderId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : s.table("fdm_orders")) {
			if (str(o, "order_id").equals(orderId)) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** Picks up with the sender's password: the leg goes out for delivery. */
	private static void start(JsonObject o, JsonObject p, JsonObject c) throws Fail {
		if (!str(o, "pickup_password").equals(str(p, "pickup_password"))) {
			throw new Fail("取件密码错误");
		}
		state(o, "delivering", "4", "派送中");
		schedule(o, "已取件", c);
	}

	/** The courier refuses an order given to him: it goes back to the branch to distribute. */
	private static void giveBack(JsonObject o, JsonObject c) {
		schedule(o, "配送员拒单", c);
		o.addProperty("courier_id", "");
		o.addProperty("courier_name", "");
		o.addProperty("courier_phone", "");
		o.addProperty("is_confim_order", "2");
		state(o, "wait_distribute", "2", "待分配");
	}

	private static void finish(JsonObject o, String title) {
		state(o, "completed", "5", "已完成");
		o.addProperty("finish_time", Store.time(System.currentTimeMillis()));
		schedule(o, title, o);
	}

	private static void state(JsonObject o, String stage, String status, String title) {
		o.addProperty("stage", stage);
		o.addProperty("order_status", status);
		o.addProperty("order_status_title", title);
	}

	/** Adds a step to the order's schedule (who did it: a courier record or the order's courier). */
	private static void schedule(JsonObject o, String title, JsonObject who) {
		if (!o.has("order_schedule")) {
			o.add("order_schedule", new JsonArray());
		}
		o.getAsJsonArray("order_schedule").add(event(title, Store.time(System.currentTimeMillis()),
				str(who, "courier_name"), str(who, "courier_phone")));
	}

	private static JsonObject event(String title, String date, String name, String phone) {
		JsonObject e = new JsonObject();
		e.addProperty("order_schedule_title", title);
		e.addProperty("date", date);
		e.addProperty("add_price", "0.00");
		e.addProperty("courier_name", name);
		e.addProperty("courier_phone", phone);
		e.addProperty("msg", "");
		return e;
	}

	private static JsonObject contact(String title, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("value", value);
		return o;
	}
}
