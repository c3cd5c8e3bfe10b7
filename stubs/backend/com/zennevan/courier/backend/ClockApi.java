package com.zennevan.courier.backend;

import static com.zennevan.courier.backend.Backend.PRIMARY;
import static com.zennevan.courier.backend.Backend.str;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonObject;
import com.zennevan.courier.backend.Backend.Fail;

/**
 * Clock-in area of the courier service (primary host); contracts in WorkApi's top comment.
 * A clock-in is kept in table "clocks" {clock_id, courier_id, latitude, longitude, clock_time,
 * courier_portrait}. courier.sign checks the fix (bd09ll) against the courier's branch in table
 * "branches" {branch_id, latitude, longitude}: no fix (0, 0) gets 51031, farther than SIGN_RANGE
 * metres gets 51032. courier.get_clock gives today's first clock-in before noon as am and the last
 * one after noon as pm.
 */
public class ClockApi implements Backend.Area {

	static final double SIGN_RANGE = 1000;

	@Override
	public void register(Backend b) {
		b.on(PRIMARY, "courier.get_clock", (p, c, s) -> {
			String today = Store.time(System.currentTimeMillis()).substring(0, 10), am = "", pm = "";
			for (JsonObject k : s.table("clocks")) {
				String t = str(k, "clock_time");
				if (str(k, "courier_id").equals(str(c, "courier_id")) && t.startsWith(today)) {
					if (t.compareTo(today + " 12:00:00") < 0) {
						am = am.isEmpty() ? "上午已打卡 " + t.substring(11) : am;
					} else {
						pm = "下午已打卡 " + t.substring(11);
					}
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("am", am);
			data.addProperty("pm", pm);
			return data;
		});
		b.on(PRIMARY, "courier.sign", (p, c, s) -> {
			double lat = p.get("latitude").getAsDouble(), lon = p.get("longitude").getAsDouble();
			if (lat == 0 && lon == 0) {
				throw new Fail("51031", "没有定位到您的位置，打卡失败");
			}
			JsonObject branch = s.find("branches", "branch_id", str(c, "branch_id"));
			if (branch != null && DistanceUtil.getDistance(new LatLng(lat, lon), new LatLng(branch.get("latitude").getAsDouble(), branch.get("longitude").getAsDouble())) > SIGN_RANGE) {
				throw new Fail("51032", "您不在站点打卡范围内，打卡失败");
			}
			JsonObject k = new JsonObject();
			k.addProperty("clock_id", "" + (s.table("clocks").size() + 1));
			k.addProperty("courier_id", str(c, "courier_id"));
			k.addProperty("latitude", lat);
			k.addProperty("longitude", lon);
			k.addProperty("clock_time", Store.time(System.currentTimeMillis()));
			k.addProperty("courier_portrait", "");
			s.table("clocks").add(k);
			JsonObject data = new JsonObject();
			data.addProperty("clock_id", str(k, "clock_id"));
			return data;
		});
		b.on(PRIMARY, "courier.portrait", (p, c, s) -> {
			JsonObject k = s.find("clocks", "clock_id", str(p, "clock_id"));
			if (k == null || !str(k, "courier_id").equals(str(c, "courier_id")) || str(p, "courier_portrait").isEmpty()) {
				throw new Fail("打卡照片上传失败");
			}
			k.addProperty("courier_portrait", str(p, "courier_portrait"));
			return null;
		});
	}
}
