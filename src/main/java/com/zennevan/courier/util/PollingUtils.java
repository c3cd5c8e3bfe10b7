/*
 * Schedules and cancels a repeating alarm that starts a service. Both methods build the same
 * PendingIntent from class, action and request code 0. Because of that match, stop cancels exactly
 * what start set up, and a second start replaces the earlier alarm instead of adding one.
 */
package com.zennevan.courier.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用 AlarmManager 定时启动服务（轮询）
 */
public class PollingUtils {

	/**
	 * 立即启动服务，此后每 seconds 秒以 action 再启动一次
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is the current elapsed time, so the service starts immediately.
		// ELAPSED_REALTIME does not wake a sleeping device, and multiplying by 1000L keeps the
		// interval from overflowing int.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L,
				getPendingIntent(context, cls, action));
	}

	/**
	 * 停止轮询
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(getPendingIntent(context, cls, action));
	}

	private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Android 12 and later require a mutability flag, and FLAG_UPDATE_CURRENT refreshes the
		// extras of a matching existing PendingIntent.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
