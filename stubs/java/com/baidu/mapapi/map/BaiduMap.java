// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map): keeps the overlays and the centre/zoom its
// MapView places taps by, and the listeners the app sets; the info window and "my location" show nowhere.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		/** true: the tap is handled. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12); // 北京, until the app sets one
	MyLocationConfiguration myLocationConfiguration;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** The "my location" dot shows nowhere: the stand-in map draws nothing. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		if (myLocationConfiguration != null
				&& myLocationConfiguration.mode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			mapStatus = new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom);
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus, view.getWidth() > 0 ? view.getWidth() : 480,
				view.getHeight() > 0 ? view.getHeight() : 800);
	}

	/** Moves at once (the stand-in does not animate). */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** The stand-in map draws nothing, so it keeps no info window. */
	public void showInfoWindow(InfoWindow infoWindow) {
	}

	public void hideInfoWindow() {
	}

	/** Removes every marker and line. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** A tap on the view: the top marker under it goes to the marker listener, else the point to the map listener. */
	void onTap(float x, float y) {
		List<Overlay> order = view.drawOrder();
		for (int i = order.size() - 1; i >= 0; i--) {
			Overlay overlay = order.get(i);
			if (overlay instanceof Marker && view.markerBounds((Marker) overlay).contains((int) x, (int) y)) {
				if (onMarkerClickListener != null) {
					onMarkerClickListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
		// onMapPoiClick is never called here because this map has no points of interest, whereas
		// the Baidu map reports tapped ones there.
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(view.fromScreen(x, y));
		}
	}
}
