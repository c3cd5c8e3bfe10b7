// Stand-in for the Baidu Map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change of the map's centre/zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target; // null: keep
	private final float zoom; // NaN: keep
	private final LatLng southwest, northeast; // set: fit these bounds

	MapStatusUpdate(LatLng target, float zoom, LatLng southwest, LatLng northeast) {
		this.target = target;
		this.zoom = zoom;
		this.southwest = southwest;
		this.northeast = northeast;
	}

	MapStatus applyTo(MapStatus current, int width, int height) {
		if (southwest != null) {
			LatLng centre = new LatLng((southwest.latitude + northeast.latitude) / 2,
					(southwest.longitude + northeast.longitude) / 2);
			double dx = Math.abs(MapView.worldX(northeast.longitude) - MapView.worldX(southwest.longitude));
			double dy = Math.abs(MapView.worldY(northeast.latitude) - MapView.worldY(southwest.latitude));
			if (dx == 0 && dy == 0) {
				return new MapStatus(centre, current.zoom);
			}
			// the zoom at which the span fills 80% of the view (tiles of 256 px), kept to the levels 3..21
			double scale = 0.8 * Math.min(dx == 0 ? Double.MAX_VALUE : width / dx, dy == 0 ? Double.MAX_VALUE : height / dy);
			float fit = (float) (Math.log(scale / MapView.TILE) / Math.log(2));
			return new MapStatus(centre, Math.max(3f, Math.min(21f, fit)));
		}
		return new MapStatus(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom);
	}
}
