// Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map): a plain view that draws what its BaiduMap
// holds (Web-Mercator projection over a plain background, no tiles) and passes taps to the map's listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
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
		map.myLocationData = null;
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

	/** The overlays by zIndex, lowest first (drawn first). */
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

	/** Where a marker's icon is drawn: centred above its point. */
	Rect markerBounds(Marker marker) {
		boolean icon = marker.icon != null && marker.icon.bitmap != null;
		int w = icon ? marker.icon.bitmap.getWidth() : PIN;
		int h = icon ? marker.icon.bitmap.getHeight() : PIN;
		int x = (int) screenX(marker.position), y = (int) screenY(marker.position);
		return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay overlay : drawOrder()) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				Path path = new Path();
				for (int i = 0; i < line.points.size(); i++) {
					LatLng p = line.points.get(i);
					if (i == 0) {
						path.moveTo(screenX(p), screenY(p));
					} else {
						path.lineTo(screenX(p), screenY(p));
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(line.width);
				paint.setColor(line.color);
				canvas.drawPath(path, paint);
			} else if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Rect r = markerBounds(marker);
				if (marker.icon != null && marker.icon.bitmap != null) {
					canvas.drawBitmap(marker.icon.bitmap, r.left, r.top, null);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.RED);
					canvas.drawCircle(r.centerX(), r.centerY(), PIN / 2f, paint);
				}
			}
		}
		MyLocationData me = map.myLocationData;
		if (map.myLocationEnabled && me != null) {
			LatLng p = new LatLng(me.latitude, me.longitude);
			float x = screenX(p), y = screenY(p);
			// metres per pixel at this latitude and zoom
			double mpp = Math.cos(Math.toRadians(me.latitude)) * 2 * Math.PI * 6378137 / worldSize();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x333377FF);
			canvas.drawCircle(x, y, (float) (me.accuracy / mpp), paint);
			paint.setColor(0xFF3377FF);
			canvas.drawCircle(x, y, 8, paint);
			if (map.myLocationConfiguration != null && map.myLocationConfiguration.enableDirection) {
				double a = Math.toRadians(me.direction);
				paint.setStrokeWidth(4);
				canvas.drawLine(x, y, x + (float) (20 * Math.sin(a)), y - (float) (20 * Math.cos(a)), paint);
			}
		}
		InfoWindow info = map.infoWindow;
		if (info != null && info.bd != null && info.bd.bitmap != null) {
			canvas.drawBitmap(info.bd.bitmap, screenX(info.position) - info.bd.bitmap.getWidth() / 2f,
					screenY(info.position) + info.yOffset - info.bd.bitmap.getHeight(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
