package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonObject;
import com.zennevan.courier.backend.Backend.Fail;

/**
 * What the app does with the courier service (primary host) after a push: it acknowledges an
 * order push and fetches the order. (The push token upload, courier.upload_push_token, is in
 * WorkApi.) Table "orders" as in OrderApi.
 * Contract (params beside courier_id/courier_session → data):
 *
 * order.assign_success {order_id, type 0 manual / 5 assigned / 8 appended} → the OrderInfo of an
 *   order assigned to the courier (one nobody holds becomes the courier's, as a scanned one does).
 *   An unknown order fails "订单不存在", one another courier holds "订单已被其他配送员领取".
 */
public class PushApi implements Backend.Area {

	@Override
	public void register(Backend b) {
		b.on(PRIMARY, "order.assign_success", (p, c, s) -> {
			JsonObject o = s.find("orders", "order_id", str(p, "order_id"));
			if (o == null) {
				throw new Fail("订单不存在");
			}
			String holder = str(o, "courier_id");
			if (!holder.isEmpty() && !holder.equals(str(c, "courier_id"))) {
				throw new Fail("订单已被其他配送员领取");
			}
			o.addProperty("courier_id", str(c, "courier_id"));
			return o;
		});
	}
}
