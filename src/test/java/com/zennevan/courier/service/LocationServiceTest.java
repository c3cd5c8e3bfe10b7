package com.zennevan.courier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zennevan.courier.common.XJSApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The rules the location upload rests on: the time window (and network) and the interval the push sets. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	private final XJSApp app = XJSApp.getInstance();
	private final LocationService service = Robolectric.buildService(LocationService.class).create().get();

	/** What XJSApp tells the running service (push params → _sendBroadCast(1)). */
	private void command(int interval, String start, String end) {
		app.setInterval(interval);
		app.setStartTime(start);
		app.setEndTime(end);
		app._sendBroadCast(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadsOnlyInsideTheWindowAndOnline() {
		command(60, "0000", "2400");
		assertTrue(service.bg());
		command(60, "0000", "0000"); // the window closed at midnight
		assertFalse(service.bg());
		command(60, "0000", "2400");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(service.bg());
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
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
				count++;
			}
		}
		return count;
	}

	@Test
	public void pushIntervalIsInSecondsAndABadOneKeepsTheLast() {
		command(90, "", "");
		assertEquals(90000, LocationService.interval);
		command(0, "", ""); // none given: the service's current one
		assertEquals(90000, app.getInterval());
		command(-1, "", ""); // below 20: ignored
		assertEquals(90000, LocationService.interval);
	}
}
