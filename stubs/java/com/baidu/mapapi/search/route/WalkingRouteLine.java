// Stand-in for the Baidu Map SDK's WalkingRouteLine (com.baidu.mapapi.search.route): one walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class WalkingRouteLine {

	private final List<LatLng> points;

	WalkingRouteLine(List<LatLng> points) {
		this.points = points;
	}

	/** The route's points, from its start to its end (for the route overlay stand-in). */
	public List<LatLng> getPoints() {
		return points;
	}
}
