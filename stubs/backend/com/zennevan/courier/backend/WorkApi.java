package com.zennevan.courier.backend;

/**
 * Work area of the courier service (primary host): stats, clock-in, location, updates, feedback;
 * its methods come with their jobs' issues.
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
 * courier.upload_location {latitude, longitude} → {} (the location services send the courier_id
 *   and courier_session they were given)
 * courier.upload_push_token {reg_id, platform "android"} → {}
 * courier.check_update {version_code, version_name, is_update 1 (asked by a push) / 0} → {} when
 *   there is no newer version, else {description, file (APK URL), is_reload "1" forced / "2" optional}
 * courier.feedback {content, type 1 named / 2 anonymous} → {}
 */
public class WorkApi implements Backend.Area {

	@Override
	public void register(Backend backend) {
	}
}
