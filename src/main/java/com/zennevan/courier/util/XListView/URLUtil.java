package com.zennevan.courier.util.XListView;

import java.util.HashMap;
import java.util.Map;

/**
 * GPS 坐标转为地图坐标（经度 "lon"、纬度 "lan"）。
 * 这里没有坐标转换服务，地图与定位用的是同一套坐标，所以原样返回。
 */
public class URLUtil {

	public static Map<String, Double> sendGet(String lon, String lat) {
		Map<String, Double> map = new HashMap<String, Double>();
		map.put("lon", Double.valueOf(lon));
		map.put("lan", Double.valueOf(lat));
		return map;
	}
}
