/*
 * Reports whether the active network is a connected Wi-Fi network. It is true only when all three
 * checks pass; a Wi-Fi link that is not the active network gives false.
 */
package com.zennevan.courier.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetUtil {

	/**
	 * 当前是否连着wifi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
