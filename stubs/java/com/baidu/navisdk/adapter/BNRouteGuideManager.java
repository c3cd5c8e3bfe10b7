// Stand-in for the Baidu Navigation SDK's BNRouteGuideManager (com.baidu.navisdk.adapter): the guidance view of the
// route last launched through BaiduNaviManager, here its start and end in plain text.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class BNRouteGuideManager {

	public interface OnNavigationListener {
		void onNaviGuideEnd();
	}

	private static final BNRouteGuideManager instance = new BNRouteGuideManager();
	List<BNRoutePlanNode> route;

	public static BNRouteGuideManager getInstance() {
		return instance;
	}

	/**
	 * Ignores the listener and returns a plain text view, unlike the SDK, which returns its
	 * turn-by-turn guidance view.
	 */
	public View onCreate(Activity activity, OnNavigationListener listener) {
		TextView view = new TextView(activity);
		view.setPadding(32, 32, 32, 32);
		if (route == null) {
			view.setText("没有路线");
		} else {
			BNRoutePlanNode start = route.get(0), end = route.get(route.size() - 1);
			view.setText("起点\n经度：" + start.getLongitude() + "\n纬度：" + start.getLatitude()
					+ "\n终点\n经度：" + end.getLongitude() + "\n纬度：" + end.getLatitude());
		}
		return view;
	}
}
