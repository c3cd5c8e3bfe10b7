// Stand-in for the Baidu Map SDK's MapStatusUpdateFactory (com.baidu.mapapi.map): makes MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, null, null);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, Float.NaN, null, null);
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status.target, status.zoom, null, null);
	}

	/** Centre and zoom that show the box from southwest to northeast (used by the route overlay stand-in). */
	public static MapStatusUpdate newLatLngBounds(LatLng southwest, LatLng northeast) {
		return new MapStatusUpdate(null, Float.NaN, southwest, northeast);
	}
}
