// Stand-in for the Baidu Map SDK's InfoWindow (com.baidu.mapapi.map): a bitmap shown above a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	/** Told of a tap on the window; the stand-in map takes no taps, so it is only kept. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bd;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bd = bd;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
