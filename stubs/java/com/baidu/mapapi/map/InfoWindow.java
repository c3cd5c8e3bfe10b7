// Stand-in for the Baidu Map SDK's InfoWindow (com.baidu.mapapi.map): a bitmap shown above a point; the stand-in
// map draws nothing, so it keeps none of it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
	}
}
