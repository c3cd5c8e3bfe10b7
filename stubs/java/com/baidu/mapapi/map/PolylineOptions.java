// Stand-in for the Baidu Map SDK's PolylineOptions (com.baidu.mapapi.map): builds a Polyline (used by the
// WalkingRouteOverlay stand-in).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	private int color = 0xAA3377FF;
	private int width = 8;

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		Polyline line = new Polyline();
		line.points = points;
		line.color = color;
		line.width = width;
		return line;
	}
}
