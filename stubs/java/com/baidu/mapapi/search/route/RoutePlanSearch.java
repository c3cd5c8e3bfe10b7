// Stand-in for the Baidu Map SDK's RoutePlanSearch (com.baidu.mapapi.search.route): a walking search answers, on the
// main looper, with the straight route between the two nodes it was given.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** false once destroyed; without both ends the answer is RESULT_NOT_FOUND. */
	public boolean walkingSearch(WalkingRoutePlanOption option) {
		if (listener == null) {
			return false;
		}
		final WalkingRouteResult result = new WalkingRouteResult();
		if (option.from != null && option.from.location != null && option.to != null && option.to.location != null) {
			// The route is only the straight line from start to end, made without any query,
			// unlike the SDK, which asks Baidu's route service for a walking path.
			result.routeLines.add(new WalkingRouteLine(Arrays.<LatLng>asList(option.from.location, option.to.location)));
			result.error = SearchResult.ERRORNO.NO_ERROR;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	/** No answer comes after this. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
