// Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi): keeps the application context for the
// map stand-ins that get none (BitmapDescriptorFactory.fromResource in field initializers, the searches).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context kept by initialize; null before it. (For the stand-ins.) */
	public static Context getContext() {
		return context;
	}
}
