// Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location): reports the device's fix from Android's
// LocationManager (its last known fix at start/requestLocation, then each scan span) as a BDLocation to its
// listeners on the main looper; the address and city come from Android's Geocoder where it answers.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Reports the last fix, then again each scan span while started. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/** Keeps the device making fixes while started; the ticks read the newest. */
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : providers()) {
			try {
				lm.requestLocationUpdates(provider, Math.max(1000, option.scanSpan), 0, updates, Looper.getMainLooper());
			} catch (RuntimeException e) { // no such provider, or no permission
			}
		}
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0: a fix will be reported; 1: not started, nothing happens. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		// This still returns 0 when no listener is registered, where the Baidu SDK returns 2.
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	/** Tells the listeners of the newest last known fix; with none yet, tells nothing. */
	private void report() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : providers()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (fix == null || l.getTime() > fix.getTime())) {
					fix = l;
				}
			} catch (RuntimeException e) { // no such provider, or no permission
			}
		}
		// With no last known fix, the listeners hear nothing, whereas the Baidu SDK still calls
		// back and puts an error code in the location's type.
		if (fix == null) {
			return;
		}
		String addrStr = null, city = null;
		if (option.isNeedAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					addrStr = found.get(0).getAddressLine(0);
					city = found.get(0).getLocality();
				}
			} catch (Exception e) { // no geocoder, or it failed: no address
			}
		}
		double[] ll = { fix.getLatitude(), fix.getLongitude() };
		if ("bd09ll".equals(option.coorType)) {
			ll = Bd09.fromWgs84(ll[0], ll[1]);
		}
		BDLocation location = new BDLocation(ll[0], ll[1], fix.getAccuracy(), addrStr, city);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
