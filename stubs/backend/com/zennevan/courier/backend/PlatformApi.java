package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform order pool (primary host): orders of the delivery platforms (platform_id not "0")
 * that no courier holds yet (courier_id "", status 10), searched and taken by a courier.
 * Contracts are in OrderApi's top comment: order.get_platforms, order.get_platform_orders,
 * order.get_platform_order, order.add_platform_order.
 */
public class PlatformApi implements Backend.Area {

	@Override
	public void register(Backend b) {
		b.on(PRIMARY, "order.get_platforms", (p, c, s) -> {
			JsonArray list = new JsonArray();
			for (JsonObject t : s.table("platforms")) {
				list.add(t);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			return data;
		});
		b.on(PRIMARY, "order.get_platform_orders", (p, c, s) -> {
			String platform = str(p, "platform_id");
			List<JsonObject> found = new ArrayList<JsonObject>();
			int surplus = 0;
			for (JsonObject o : s.table("orders")) {
				if (!inPool(o) || !platform.isEmpty() && !platform.equals(str(o, "platform_id"))) {
					continue;
				}
				surplus++;
				if (has(o, "from_name", p, "from_name") && has(o, "address", p, "address")
						&& has(o, "from_phone", p, "from_phone") && has(o, "receive_phone", p, "receive_phone")) {
					found.add(o);
				}
			}
			JsonObject data = OrderApi.page(found, p);
			data.addProperty("surplus_count", surplus);
			return data;
		});
		b.on(PRIMARY, "order.get_platform_order", (p, c, s) -> bySn(p, s));
		b.on(PRIMARY, "order.add_platform_order", (p, c, s) -> {
			JsonObject o = bySn(p, s);
			if (!inPool(o)) {
				throw new Backend.Fail("该订单已被领取");
			}
			o.addProperty("courier_id", str(c, "courier_id"));
			o.addProperty("order_status", 20);
			o.addProperty("order_status_title", "待配送");
			o.addProperty("comfirm_time", Store.time(System.currentTimeMillis()));
			o.addProperty("confirm_name", str(c, "courier_name"));
			o.addProperty("confirm_phone", str(c, "courier_phone"));
			o.addProperty("courier_name", str(c, "courier_name"));
			o.addProperty("courier_phone", str(c, "courier_phone"));
			JsonObject data = new JsonObject();
			data.addProperty("order_id", str(o, "order_id"));
			return data;
		});
	}

	private static boolean inPool(JsonObject o) {
		return !"0".equals(str(o, "platform_id")) && str(o, "courier_id").isEmpty() && o.get("order_status").getAsInt() == 10;
	}

	/** Whether the order's field holds the searched text (an empty search matches all). */
	private static boolean has(JsonObject o, String field, JsonObject p, String key) {
		return str(o, field).contains(str(p, key));
	}

	/** The platform's order with that platform number; a taken one shows its state in order_status_title. */
	private static JsonObject bySn(JsonObject p, Store s) throws Backend.Fail {
		for (JsonObject o : s.table("orders")) {
			if (str(o, "platform_id").equals(str(p, "platform_id")) && !str(o, "platform_sn").isEmpty()
					&& str(o, "platform_sn").equalsIgnoreCase(str(p, "platform_sn").trim())) {
				return o;
			}
		}
		throw new Backend.Fail("没有找到该平台单");
	}
}
