// Stand-in for Baidu's overlayutil helper WalkingRouteOverlay (com.baidu.mapapi.overlayutil): puts a walking
// route's line and its start and end markers on a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap baiduMap;
	private WalkingRouteLine route;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine route) {
		this.route = route;
	}

	/** The start marker's icon; null: the map's default pin. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end marker's icon; null: the map's default pin. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		if (route == null || route.getPoints().isEmpty()) {
			return;
		}
		List<LatLng> points = route.getPoints();
		baiduMap.addOverlay(new PolylineOptions().points(points));
		baiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(getStartMarker()).zIndex(10));
		baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker())
				.zIndex(10));
	}

	/** Fits the map to the route's bounding box. */
	public void zoomToSpan() {
		if (route == null || route.getPoints().isEmpty()) {
			return;
		}
		double south = 90, west = 180, north = -90, east = -180;
		for (LatLng p : route.getPoints()) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}

	/** The route's markers do nothing on a tap; the tap is left unhandled. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
