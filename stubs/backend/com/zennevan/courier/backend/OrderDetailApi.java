package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * One order of the courier (primary host): its details, the receiver's details a platform order
 * lacks, and a refused delivery. Contracts are in OrderApi's top comment:
 * order.get_detail, order.edit_receiver, order.get_reject_types, order.reject.
 * Only the courier's own orders are reachable here.
 */
public class OrderDetailApi implements Backend.Area {

	@Override
	public void register(Backend b) {
		b.on(PRIMARY, "order.get_detail", (p, c, s) -> own(p, c, s));
		b.on(PRIMARY, "order.edit_receiver", (p, c, s) -> {
			JsonObject o = own(p, c, s);
			if (str(p, "address").isEmpty() || str(p, "receive_phone").isEmpty()) {
				throw new Backend.Fail("请填写收货地址和电话");
			}
			o.addProperty("address", str(p, "address"));
			o.addProperty("receive_phone", str(p, "receive_phone"));
			if (!str(p, "money").isEmpty()) {
				o.addProperty("actual_amount", str(p, "money"));
			}
			if (!str(p, "time").isEmpty()) {
				o.addProperty("time", str(p, "time"));
			}
			// (0, 0) is what the app sends when the address could not be geocoded
			if (p.get("latitude").getAsDouble() != 0 && p.get("longitude").getAsDouble() != 0) {
				o.addProperty("latitude", str(p, "latitude"));
				o.addProperty("longitude", str(p, "longitude"));
			}
			return null;
		});
		b.on(PRIMARY, "order.get_reject_types", (p, c, s) -> {
			JsonArray list = new JsonArray();
			for (JsonObject t : s.table("reject_types")) {
				list.add(t);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			return data;
		});
		b.on(PRIMARY, "order.reject", (p, c, s) -> {
			JsonObject o = own(p, c, s);
			JsonObject type = s.find("reject_types", "reject_type", str(p, "reject_type"));
			if (type == null && str(p, "reason").isEmpty()) {
				throw new Backend.Fail("请选择或添加拒收理由");
			}
			int status = o.get("order_status").getAsInt();
			if (status != 20 && status != 30) {
				throw new Backend.Fail("该订单" + str(o, "order_status_title") + "，不能拒收");
			}
			o.addProperty("order_status", 99);
			o.addProperty("order_status_title", "已取消");
			o.addProperty("cancel_time", Store.time(System.currentTimeMillis()));
			// a typed reason comes first, as on the screen
			o.addProperty("cancel_type_title", str(p, "reason").isEmpty() ? str(type, "reject_type_title") : str(p, "reason"));
			return null;
		});
	}

	/** The courier's order named by order_id. */
	private static JsonObject own(JsonObject p, JsonObject courier, Store s) throws Backend.Fail {
		JsonObject o = s.find("orders", "order_id", str(p, "order_id"));
		if (o == null || !str(o, "courier_id").equals(str(courier, "courier_id"))) {
			throw new Backend.Fail("订单不存在");
		}
		return o;
	}
}
