// Stand-in for the Baidu Map SDK's PolylineOptions (com.baidu.mapapi.map): builds a Polyline (used by the
// WalkingRouteOverlay stand-in).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {

	/**
	 * The points are ignored in this stub; the SDK keeps them for the line it draws.
	 */
	public PolylineOptions points(List<LatLng> points) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline();
	}
}
