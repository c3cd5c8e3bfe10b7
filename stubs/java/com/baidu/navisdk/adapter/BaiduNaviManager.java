// Stand-in for the Baidu Navigation SDK's BaiduNaviManager (com.baidu.navisdk.adapter): init reports success; a
// route launch with a start and an end keeps the route for the guidance view (BNRouteGuideManager) and hands over
// to the app's listener (onJumpToNavigator, on a worker thread, since the app waits inside it), else tells it the
// planning failed.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initSuccess();

		void initStart();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String nativeLibraryPath; // the stand-in loads no native code

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void setNativeLibraryPath(String path) {
		nativeLibraryPath = path;
	}

	/** Tells the listener, on the main looper: start, key accepted (status 0), success. No TTS player is used. */
	public boolean init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
			Object ttsCallback) {
		// Always reports success with status 0 and checks no key, unlike the SDK, which verifies
		// the app's key and can call initFailed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.initStart();
				listener.onAuthResult(0, "");
				listener.initSuccess();
			}
		});
		return true;
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			final RoutePlanListener listener) {
		if (nodes == null || nodes.size() < 2 || nodes.contains(null)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRoutePlanFailed();
				}
			});
			return false;
		}
		BNRouteGuideManager.getInstance().route = nodes;
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onJumpToNavigator();
			}
		}).start();
		return true;
	}
}
