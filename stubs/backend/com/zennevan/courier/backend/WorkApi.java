package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.google.gson.JsonObject;

/**
 * Work area of the courier service (primary host): stats, clock-in, location, updates, feedback.
 * The stats and clock-in methods come with their jobs' issues.
 * Contract (params beside courier_id/courier_session → data):
 *
 * courier.get_stats {start_date, end_date "yyyy-MM-dd"} → StatsInfo {total_order_number,
 *   total_confirm_number, total_delivery_number, total_finish_number, total_cancel_number (int);
 *   total_order_amount, total_collect_amount, total_plus_amount (double); fdm_total_finish_number
 *   (int); fdm_total_plus_amount (double)}: what the courier did in those days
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
}
