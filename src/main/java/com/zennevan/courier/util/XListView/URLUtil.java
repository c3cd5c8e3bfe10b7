/*
 * Converts a GPS point given as strings into map coordinates using the map SDK's
 * CoordinateConverter, and returns them in a map under "lon" and "lan". Null or non-numeric input
 * throws from Double.valueOf before any conversion.
 */
package com.zennevan.courier.util.XListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * GPS 坐标转为地图坐标（经度 "lon"、纬度 "lan"）：定位与地图用的是百度坐标（bd09ll），
 * 用地图 SDK 的坐标转换把 GPS 点转过去。
 */
public class URLUtil {

	public static Map<String, Double> sendGet(String lon, String lat) {
		// LatLng takes latitude first, so the arguments are in the opposite order to this method's
		// lon, lat parameters.
		LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(Double.valueOf(lat), Double.valueOf(lon))).convert();
		Map<String, Double> map = new HashMap<String, Double>();
		map.put("lon", bd.longitude);
		map.put("lan", bd.latitude);
		return map;
	}
}
