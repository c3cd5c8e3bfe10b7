/*
 * Static helpers that ask system services for device and app state. Each call looks up the manager
 * it needs from the given Context and keeps no state, except camera_front, which
 * hasFrontFacingCamera writes. The three process checks share getProcesses, and both version
 * getters share getPackageInfo, which maps a missing package to 0 or "".
 */
package com.zennevan.courier.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zennevan.courier.pojo.OrderInfo;

import java.util.List;

/**
 * 系统相关工具：版本、进程、GPS、网络、摄像头等
 */
public class AndroidUtil {

	/** 前置摄像头id，由 hasFrontFacingCamera() 设置 */
	public static int camera_front = 0;

	/**
	 * 注册只收本应用（和系统）广播的接收器：API 33 起不导出。
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 gives 15.0 + 0.5,
		// so 15; 3dp gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 从订单列表中取出指定id的订单，没有返回null
	 */
	public static OrderInfo getObjFromList(List<OrderInfo> list, String id) {
		// Linear scan that returns the first match, so with duplicate ids the earlier entry wins;
		// equals is called on id, so id must not be null.
		for (OrderInfo info : list) {
			if (id.equals(info.getOrder_id())) {
				return info;
			}
		}
		return null;
	}

	public static String getProcessName(Context context, int pid) {
		List<android.app.ActivityManager.RunningAppProcessInfo> list = getProcesses(context);
		// getRunningAppProcesses can return null, which counts as no match here.
		if (list != null) {
			for (android.app.ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 进程是否在运行
	 */
	public static boolean isProessRunning(Context context, String processName) {
		List<android.app.ActivityManager.RunningAppProcessInfo> list = getProcesses(context);
		if (list != null) {
			for (android.app.ActivityManager.RunningAppProcessInfo info : list) {
				if (info.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 应用是否在前台：调用处在前台时发应用内广播，在后台时发系统通知。
	 */
	public static boolean isApplicationInForeground(Context context) {
		List<android.app.ActivityManager.RunningAppProcessInfo> list = getProcesses(context);
		if (list != null) {
			for (android.app.ActivityManager.RunningAppProcessInfo info : list) {
				// Only the process named exactly as the package is checked, so a separate process
				// such as the location service's is ignored. Any importance other than
				// IMPORTANCE_FOREGROUND, including visible, counts as background.
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	private static List<android.app.ActivityManager.RunningAppProcessInfo> getProcesses(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningAppProcesses();
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// Flags 0 asks for basic info only; the call is made just to see whether
			// NameNotFoundException is thrown.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * GPS是否打开
	 */
	public static boolean isOPenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network-based location being on does not count.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasFrontFacingCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Stops at the first front camera found. If there is none, camera_front keeps its previous
		// value, which is 0 before any call.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camera_front = i;
				return true;
			}
		}
		return false;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
