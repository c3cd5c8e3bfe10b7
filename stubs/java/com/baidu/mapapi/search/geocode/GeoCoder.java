// Stand-in for the Baidu Map SDK's GeoCoder (com.baidu.mapapi.search.geocode): looks addresses and points up with
// Android's Geocoder on a worker thread and answers on the main looper, coordinates in BD-09.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.Bd09;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** false when the lookup cannot be made (no address, no geocoder); else the answer comes later. */
	public boolean geocode(final GeoCodeOption option) {
		final Context context = SDKInitializer.getContext();
		if (context == null || listener == null || option.address == null || option.address.isEmpty()
				|| !Geocoder.isPresent()) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GeoCodeResult result = new GeoCodeResult();
				// The city is prefixed to the address and looked up with Android's Geocoder, and
				// the WGS-84 answer is converted to BD-09, unlike the SDK, which asks Baidu's
				// geocoding service.
				Address found = first(context, (option.city == null ? "" : option.city) + option.address, null);
				if (found != null && found.hasLatitude() && found.hasLongitude()) {
					double[] bd = Bd09.fromWgs84(found.getLatitude(), found.getLongitude());
					result.location = new LatLng(bd[0], bd[1]);
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetGeoCodeResult(result);
					}
				});
			}
		}).start();
		return true;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final Context context = SDKInitializer.getContext();
		if (context == null || listener == null || option.location == null || !Geocoder.isPresent()) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				if (first(context, null, option.location) != null) {
					result.error = SearchResult.ERRORNO.NO_ERROR;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}).start();
		return true;
	}

	/** The geocoder's first answer for the name or point, null when it has none or fails. */
	private static Address first(Context context, String name, LatLng point) {
		try {
			Geocoder geocoder = new Geocoder(context);
			List<Address> found;
			if (name != null && Build.VERSION.SDK_INT >= 33) {
				// the listener form from API 33 (the blocking form waits out the platform service's timeout)
				final List<Address> answer = new ArrayList<Address>();
				final CountDownLatch done = new CountDownLatch(1);
				geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						answer.addAll(addresses);
						done.countDown();
					}

					@Override
					public void onError(String message) {
						done.countDown();
					}
				});
				done.await(15, TimeUnit.SECONDS);
				found = answer;
			} else {
				found = name != null ? geocoder.getFromLocationName(name, 1)
						: geocoder.getFromLocation(point.latitude, point.longitude, 1);
			}
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
