// Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map): a plain view (a renderer draws nothing here) that
// holds its BaiduMap and passes taps to the map's listeners, placing the markers by Web-Mercator projection.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

	static final int TILE = 256;
	private static final int PIN = 24; // the default pin's size, px

	private final BaiduMap map = new BaiduMap(this);
	private float downX, downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom controls, shown or not. */
	public void showZoomControls(boolean show) {
	}

	/** Nothing runs in the background to pause or resume. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	static double worldY(double latitude) {
		double phi = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
	}

	private double worldSize() {
		return TILE * Math.pow(2, map.mapStatus.zoom);
	}

	private float screenX(LatLng p) {
		return (float) (getWidth() / 2.0 + (worldX(p.longitude) - worldX(map.mapStatus.target.longitude)) * worldSize());
	}

	private float screenY(LatLng p) {
		return (float) (getHeight() / 2.0 + (worldY(p.latitude) - worldY(map.mapStatus.target.latitude)) * worldSize());
	}

	LatLng fromScreen(float x, float y) {
		double wx = worldX(map.mapStatus.target.longitude) + (x - getWidth() / 2.0) / worldSize();
		double wy = worldY(map.mapStatus.target.latitude) + (y - getHeight() / 2.0) / worldSize();
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
	}

	/** The overlays by zIndex, lowest first (the top one last). */
	List<Overlay> drawOrder() {
		List<Overlay> order = new ArrayList<Overlay>(map.overlays);
		Collections.sort(order, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return order;
	}

	/** Where a marker's icon sits: centred above its point. */
	Rect markerBounds(Marker marker) {
		boolean icon = marker.icon != null && marker.icon.bitmap != null;
		int w = icon ? marker.icon.bitmap.getWidth() : PIN;
		int h = icon ? marker.icon.bitmap.getHeight() : PIN;
		int x = (int) screenX(marker.position), y = (int) screenY(marker.position);
		return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags and pinches move nothing; only a press and release within 20 px counts, as a tap,
		// whereas the Baidu map pans and zooms on such gestures.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
			map.onTap(event.getX(), event.getY());
		}
		return true;
	}
}
