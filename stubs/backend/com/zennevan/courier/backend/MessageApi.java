package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonObject;
import com.zennevan.courier.backend.Backend.Fail;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the courier service (primary host). Table "messages": {message_id, courier_id
 * ("" = every courier), title, content, create_time, style "tips"|"pop"}.
 * Contract (params beside courier_id/courier_session → data):
 *
 * message.get_list {page} → {list: [{message_id, title, content, create_time, style}], pages,
 *   total}: the courier's messages, newest first, 10 a page
 * message.get_detail {message_id} → the message
 */
public class MessageApi implements Backend.Area {

	@Override
	public void register(Backend b) {
		b.on(PRIMARY, "message.get_list", (p, c, s) -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : s.table("messages")) {
				if (mine(m, c)) {
					rows.add(m);
				}
			}
			rows.sort((x, y) -> str(y, "create_time").compareTo(str(x, "create_time")));
			return Store.page(rows, p.has("page") ? p.get("page").getAsInt() : 1, 10);
		});
		b.on(PRIMARY, "message.get_detail", (p, c, s) -> {
			JsonObject m = s.find("messages", "message_id", str(p, "message_id"));
			if (m == null || !mine(m, c)) {
				throw new Fail("消息不存在");
			}
			return m;
		});
	}

	private static boolean mine(JsonObject message, JsonObject courier) {
		String to = str(message, "courier_id");
		return to.isEmpty() || to.equals(str(courier, "courier_id"));
	}
}
