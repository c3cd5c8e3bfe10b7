/*
 * Tests the location service's rules by sending it commands the way the app does: command() sets
 * interval and time window on the app object, broadcasts, and runs the main looper so the
 * service's receiver acts before the check. Other tests cover the foreground notification, the end
 * of the services' threads on destroy, the receivers' export flag and how a pushed interval is
 * read.
 */
package com.zennevan.courier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zennevan.courier.TestSupport;
import com.zennevan.courier.common.XJSApp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The rules the location upload rests on: the time window (and network), the interval the push sets, who may command it, its run and its end. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	private final XJSApp app = XJSApp.getInstance();
	/**
	 * JUnit builds a new instance per test, so each test has its own created service whose
	 * receiver is registered before command() broadcasts.
	 */
	private final LocationService service = Robolectric.buildService(LocationService.class).create().get();

	/** What XJSApp tells the running service (push params → _sendBroadCast(1)). */
	private void command(int interval, String start, String end) {
		app.setInterval(interval);
		app.setStartTime(start);
		app.setEndTime(end);
		app._sendBroadCast(1);
		// The broadcast is delivered on the main looper, so it must run before the service's state
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadsOnlyInsideTheWindowAndOnline() {
		// A window from 0000 to 2400 covers the whole day.
		command(60, "0000", "2400");
		assertTrue(service.bg());
		command(60, "0000", "0000"); // the window closed at midnight
		assertFalse(service.bg());
		command(60, "0000", "2400");
		// No active network makes bg() false even inside the window.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(service.bg());
	}

	/** Created, the service runs in the foreground with its notification; destroyed, it and its guards end their threads and stop locating. */
	@Test
	public void runsInTheForegroundAndDestroyedEndsItsThreadsAndLocating() {
		assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));

		// Threads present now, including those of the service field's instance, are left out of
		// the final check.
		Set<Thread> before = serviceThreads();
		ActivityManager.RunningAppProcessInfo watcher = new ActivityManager.RunningAppProcessInfo();
		watcher.processName = UpLoadService.Process_Name;
		ActivityManager.RunningAppProcessInfo upload = new ActivityManager.RunningAppProcessInfo();
		upload.processName = "com.zennevan.courier:uploadservice";
		// Both processes are reported as running, so the services' checks for those processes find
		// them.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(watcher, upload));
		ServiceController<LocationService> location = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		ServiceController<UpLoadService> uploader = Robolectric.buildService(UpLoadService.class).create().startCommand(0, 1);
		ServiceController<WatcherService> guard = Robolectric.buildService(WatcherService.class).create();
		location.destroy();
		uploader.destroy();
		guard.destroy();
		assertFalse(location.get().mLocationClient.isStarted());
		// Threads may end after destroy returns, so this waits until none of the new service
		// threads remain.
		TestSupport.waitFor(() -> {
			Set<Thread> left = serviceThreads();
			left.removeAll(before);
			return left.isEmpty();
		});
	}

	private static Set<Thread> serviceThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Service threads are picked out by their class being in the service package.
			if (thread.getClass().getName().startsWith("com.zennevan.courier.service.")) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/** Commands come from the app only: the receiver isn't exported (upload and watcher: LocationTest). */
	@Test
	public void commandsAreTakenFromTheAppOnly() {
		assertEquals(1, notExportedCommandReceivers(app));
	}

	/** Counts the services' command receivers, each asserted not exported. */
	public static int notExportedCommandReceivers(Application app) {
		int count = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.intentFilter.getAction(0).startsWith("com.zennevan.courier.service.Command")) {
				// Tests the RECEIVER_NOT_EXPORTED bit only, so other flag bits don't matter.
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
				count++;
			}
		}
		return count;
	}

	@Test
	public void pushIntervalIsInSecondsAndABadOneKeepsTheLast() {
		command(90, "", "");
		// The pushed interval is in seconds: 90 becomes 90000 ms.
		assertEquals(90000, LocationService.interval);
		command(0, "", ""); // none given: the service's current one
		assertEquals(90000, app.getInterval());
		command(-1, "", ""); // below 20: ignored
		assertEquals(90000, LocationService.interval);
	}
}
