package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonObject;

/**
 * Work area of the courier service (primary host): stats, clock-in, location, updates, feedback.
 * Contract (params beside courier_id/courier_session → data):
 *
 * courier.get_stats {start_date, end_date "yyyy-MM-dd"} → StatsInfo {total_order_number,
 *   total_confirm_number, total_delivery_number, total_finish_number, total_cancel_number (int);
 *   total_order_amount, total_collect_amount, total_plus_amount (double); fdm_total_finish_number
 *   (int); fdm_total_plus_amount (double)}: what the courier did in those days. Orders (table
 *   "orders") count by the day of their step: created (create_time), taken (comfirm_time), set
 *   off (delivery_time), finished (status 40, arrive_time; its order_amount, the collected ones'
 *   (is_collect 1) actual_amount and its order_plus summed), cancelled (status 98/99,
 *   cancel_time); partner orders (table "fdm_orders") finished by the courier (stage completed,
 *   finish_time), their add_price (the courier's part) summed
 * courier.get_clock {} → {am, pm}: today's clock-in texts ("" when none)
 * courier.sign {latitude, longitude (bd09ll)} → {clock_id}; a location check failing gets errcode
 *   51031, 51032 or 51034
 * courier.portrait {courier_portrait (base64 jpeg), clock_id, type 2} → {}
 * courier.upload_location {latitude, longitude} → {}: kept on the courier and added to table
 *   "locations" {courier_id, latitude, longitude, location_time} (the location services send the
 *   courier_id and courier_session they were given)
 * courier.upload_push_token {reg_id, platform "android"} → {}: kept on the courier
 * courier.check_update {version_code, version_name, is_update 1 (asked by a push) / 0} → {} when
 *   no version in table "app_versions" is newer, else that version's {description, file (APK URL),
 *   is_reload "1" forced / "2" optional}
 * courier.feedback {content, type 1 named / 2 anonymous} → {}: kept in table "feedback"
 */
public class WorkApi implements Backend.Area {

	@Override
	public void register(Backend b) {
		b.on(PRIMARY, "courier.get_stats", (p, c, s) -> {
			String from = str(p, "start_date"), to = str(p, "end_date"), id = str(c, "courier_id");
			int[] n = new int[6];
			double[] sum = new double[4];
			for (JsonObject o : s.table("orders")) {
				if (!id.equals(str(o, "courier_id"))) {
					continue;
				}
				int status = o.get("order_status").getAsInt();
				n[0] += in(o, "create_time", from, to);
				n[1] += in(o, "comfirm_time", from, to);
				n[2] += in(o, "delivery_time", from, to);
				n[4] += status >= 98 ? in(o, "cancel_time", from, to) : 0;
				if (status == 40 && in(o, "arrive_time", from, to) == 1) {
					n[3]++;
					sum[0] += num(o, "order_amount");
					sum[1] += "1".equals(str(o, "is_collect")) ? num(o, "actual_amount") : 0;
					sum[2] += num(o, "order_plus");
				}
			}
			for (JsonObject o : s.table("fdm_orders")) {
				if (id.equals(str(o, "courier_id")) && "completed".equals(str(o, "stage")) && in(o, "finish_time", from, to) == 1) {
					n[5]++;
					sum[3] += num(o, "add_price");
				}
			}
			JsonObject data = new JsonObject();
			String[] counts = { "total_order_number", "total_confirm_number", "total_delivery_number", "total_finish_number",
					"total_cancel_number", "fdm_total_finish_number" };
			for (int i = 0; i < counts.length; i++) {
				data.addProperty(counts[i], n[i]);
			}
			String[] sums = { "total_order_amount", "total_collect_amount", "total_plus_amount", "fdm_total_plus_amount" };
			for (int i = 0; i < sums.length; i++) {
				data.addProperty(sums[i], Math.round(sum[i] * 100) / 100.0);
			}
			return data;
		});
		b.on(PRIMARY, "courier.upload_location", (p, c, s) -> {
			c.add("latitude", p.get("latitude"));
			c.add("longitude", p.get("longitude"));
			c.addProperty("location_time", Store.time(System.currentTimeMillis()));
			JsonObject l = new JsonObject();
			l.addProperty("courier_id", str(c, "courier_id"));
			l.add("latitude", p.get("latitude"));
			l.add("longitude", p.get("longitude"));
			l.addProperty("location_time", str(c, "location_time"));
			s.table("locations").add(l);
			return null;
		});
		b.on(PRIMARY, "courier.upload_push_token", (p, c, s) -> {
			c.addProperty("reg_id", str(p, "reg_id"));
			return null;
		});
		b.on(PRIMARY, "courier.check_update", (p, c, s) -> {
			JsonObject newest = null;
			for (JsonObject v : s.table("app_versions")) {
				int code = v.get("version_code").getAsInt();
				if (code > p.get("version_code").getAsInt() && (newest == null || code > newest.get("version_code").getAsInt())) {
					newest = v;
				}
			}
			return newest;
		});
		b.on(PRIMARY, "courier.feedback", (p, c, s) -> {
			JsonObject f = new JsonObject();
			f.addProperty("courier_id", "2".equals(str(p, "type")) ? "" : str(c, "courier_id"));
			f.addProperty("content", str(p, "content"));
			f.addProperty("create_time", Store.time(System.currentTimeMillis()));
			s.table("feedback").add(f);
			return null;
		});
	}

	/** 1 when the record's time (yyyy-MM-dd HH:mm:ss) falls on a day from..to, else 0 ("无" or none: 0). */
	private static int in(JsonObject o, String key, String from, String to) {
		String t = str(o, key);
		String day = t.length() >= 10 ? t.substring(0, 10) : "";
		return day.matches("\\d{4}-\\d{2}-\\d{2}") && day.compareTo(from) >= 0 && day.compareTo(to) <= 0 ? 1 : 0;
	}

	private static double num(JsonObject o, String key) {
		try {
			return Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
