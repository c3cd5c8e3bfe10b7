/*
 * Robolectric tests of the courier app's location work: the position held in XJSApp after
 * start-up, its display on the clock-in failure screen, and uploads to the in-memory backend.
 * Uploads are started by a JPush message, by a repeating alarm, and by the upload/watcher service
 * pair. Each test gets a fresh backend, so the "locations" table starts empty. The static helpers
 * locate and push feed the device's location provider and the push broadcast, then drain the main
 * looper so the app's callbacks have run before the test reads state; MapTest reuses locate.
 * Uploads arrive asynchronously, so tests poll the table with waitFor before asserting on it.
 */
package com.zennevan.courier.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.Bd09;
import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.LocationDetailActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.service.LocationService;
import com.zennevan.courier.service.LocationServiceTest;
import com.zennevan.courier.service.UpLoadService;
import com.zennevan.courier.service.WatcherService;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;

/** G1 start-up fix, clock-in failure map, G2 periodic upload, G3 upload on push, G8 upload/watcher pair. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** A window open all day ("2400" is the end of today). */
	static final String ALL_DAY = "\"location_upload_time_start\":\"0000\",\"location_upload_time_end\":\"2400\"";

	/**
	 * Created in start and stopped in stop for every test, so no stored rows or session carry over
	 * between tests.
	 */
	private Backend backend;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		backend = TestSupport.start();
	}

	@After
	public void stop() throws Exception {
		TestSupport.stop(backend);
	}

	/** The device gets a GPS fix (WGS-84) and the app's location client is asked for it. */
	static void locate(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The shadow manager hands the reading to its listeners; requestLocation then makes
		// XJSApp's client read it, and idling runs the posted callbacks so XJSApp.latitude and
		// longitude are set when this returns.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		XJSApp.getInstance().mLocationClient.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A JPush custom message as the SDK hands it to the app. */
	static void push(String action, String data) {
		// The data argument is pasted raw between braces, so callers pass ready-quoted JSON
		// members: "\"order_id\":\"50003\"" becomes "data":{"order_id":"50003"}. Package and
		// category confine the broadcast to the app's own receiver.
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.zennevan.courier")
				.setPackage("com.zennevan.courier").putExtra(JPushInterface.EXTRA_MESSAGE,
						"{\"type\":2,\"action\":\"" + action + "\",\"platform\":\"android\",\"app\":\"courier\",\"data\":{" + data + "}}");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the store's table list itself, read under the store's lock; callers index into it
	 * only after waitFor has seen a row.
	 */
	private List<JsonObject> uploads() {
		synchronized (backend.store()) {
			return backend.store().table("locations");
		}
	}

	@Test
	public void startUpKeepsTheDeviceFixInBaiduCoordinates() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(23.13);
		l.setLongitude(113.27);
		// Here the reading is only set as the last known position, not simulated, and the
		// 30-second idle lets the client's periodic scan pick it up.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the client's scan span
		// The app keeps the converted point: index 0 of fromWgs84 is compared with latitude and
		// index 1 with longitude, to 1e-9, so only the exact conversion passes.
		double[] bd = Bd09.fromWgs84(23.13, 113.27);
		assertEquals(bd[0], XJSApp.latitude, 1e-9);
		assertEquals(bd[1], XJSApp.longitude, 1e-9);
	}

	@Test
	public void clockInFailureMapShowsMyPosition() {
		locate(23.12, 113.26);
		// An empty extras bundle is enough; the label prints the same static coordinates with %f,
		// six decimal places.
		LocationDetailActivity detail = Robolectric.buildActivity(LocationDetailActivity.class,
				new Intent(app, LocationDetailActivity.class).putExtras(new android.os.Bundle())).setup().get();
		assertEquals(String.format("我的位置：%f, %f", XJSApp.latitude, XJSApp.longitude),
				((TextView) detail.findViewById(R.id.my_location)).getText().toString());
		assertEquals("失败详情", ((TextView) detail.findViewById(R.id.textview_title)).getText().toString());
	}

	@Test
	public void uploadsWhenTheServerAsksByPush() {
		// This phone number logs in the courier whose uploads carry courier_id 1001.
		TestSupport.login("13800000001");
		locate(23.14, 113.28);
		// Both pushes are delivered and idled before waiting, so finding exactly one row means the
		// empty order id produced no upload, not that it was still pending.
		push("courier_upload_location", "\"order_id\":\"\"");
		push("courier_upload_location", "\"order_id\":\"50003\"");
		TestSupport.waitFor(() -> !uploads().isEmpty());
		assertEquals(1, uploads().size()); // the push without an order id is dropped
		// The uploaded latitude must equal the string form of XJSApp's double.
		assertEquals("" + XJSApp.latitude, uploads().get(0).get("latitude").getAsString());
		assertEquals("1001", uploads().get(0).get("courier_id").getAsString());
	}

	@Test
	public void uploadsPeriodicallyWhilePushKeepsItOn() {
		Intent main = TestSupport.login("13800000001");
		locate(23.15, 113.29);
		// The params push turns uploading on with a 60-second interval and an all-day window
		// before MainActivity starts, so the activity schedules the alarm.
		push("params", "\"location_is_upload\":true,\"location_upload_interval\":60," + ALL_DAY);
		Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The scheduled alarm repeats every 120000 ms, while the pushed 60 is held in
		// LocationService.interval as 60000 ms. The test starts LocationService itself from the
		// alarm's saved intent.
		assertEquals(120000, alarm.getIntervalMs());
		LocationService service = Robolectric.buildService(LocationService.class, shadowOf(alarm.operation).getSavedIntent())
				.create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // MainActivity then sends the session and window
		TestSupport.waitFor(() -> !uploads().isEmpty());
		assertEquals("" + XJSApp.latitude, uploads().get(0).get("latitude").getAsString());
		assertEquals(60000, LocationService.interval);

		// push idles the looper, so the cancelled alarm and the service's stopSelf can be checked
		// at once.
		push("params", "\"location_is_upload\":false,\"location_upload_interval\":60," + ALL_DAY);
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void uploadAndWatcherServicesGuardEachOther() throws Exception {
		Intent main = TestSupport.login("13800000001");
		locate(23.16, 113.30);
		// The window is set directly rather than by push, open from 0000 to 2400.
		XJSApp.getInstance().setStartTime("0000");
		XJSApp.getInstance().setEndTime("2400");
		Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent started;
		// Skips earlier started-service intents in order until UpLoadService's; the loop body is
		// empty.
		while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(UpLoadService.class.getName())) {
		}
		UpLoadService service = Robolectric.buildService(UpLoadService.class, started).create().startCommand(0, 1).get();
		// the watcher's process isn't running: the upload service starts it
		TestSupport.waitFor(() -> {
			Intent i = shadowOf(app).peekNextStartedService();
			return i != null && i.getComponent().getClassName().equals(WatcherService.class.getName());
		});
		// The fake process list shows both partners alive: the entry in watcher is named
		// UpLoadService.Process_Name, the other the upload service's process name.
		ActivityManager.RunningAppProcessInfo watcher = new ActivityManager.RunningAppProcessInfo();
		watcher.processName = UpLoadService.Process_Name;
		ActivityManager.RunningAppProcessInfo upload = new ActivityManager.RunningAppProcessInfo();
		upload.processName = "com.zennevan.courier:uploadservice";
		ShadowActivityManager processes = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		processes.setProcesses(Arrays.asList(watcher, upload));
		Robolectric.buildService(WatcherService.class).create();
		// With both services created, exactly two non-exported command receivers must be
		// registered.
		assertEquals(2, LocationServiceTest.notExportedCommandReceivers(app));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // MainActivity sends the session and window
		TestSupport.waitFor(() -> !uploads().isEmpty());
		assertEquals("1001", uploads().get(0).get("courier_id").getAsString());

		// Turning uploads off makes UpLoadService stop itself, and its stop also stops
		// WatcherService.
		push("params", "\"location_is_upload\":false,\"location_upload_interval\":60," + ALL_DAY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(WatcherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// the upload process is gone; the watcher's loop has ended and starts the upload service no more
		Thread.sleep(500);
		shadowOf(app).clearStartedServices();
		processes.setProcesses(Arrays.asList(watcher));
		Thread.sleep(500);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
