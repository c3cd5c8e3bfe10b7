// Stand-in for the Baidu Map SDK's Marker (com.baidu.mapapi.map): a pin on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	Bundle extraInfo;

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
