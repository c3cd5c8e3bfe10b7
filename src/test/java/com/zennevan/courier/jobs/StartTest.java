/*
 * Checks the start-up routes: the splash goes to the guide on a first run, then to log in or main
 * depending on the stored session and its expiry, and only after any old version has been removed.
 * It also checks that a splash left before its 2 s opens nothing, and that one paused and resumed
 * opens its next screen only once. The main screen's clock check and GPS prompt run 2 s after
 * opening, and the update check follows the return from location settings. route runs one splash
 * to its end, and dialog finds a showing ConfirmDialog by its text.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.login;
import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.GuideActivity;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.SplashActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.util.SharedValueUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A1 the splash's routes, A2 the old version's removal, B4 the start-up checks of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The package the splash checks for before routing.
	 */
	private static final String OLD_APP = "com.zennevan.courier_city";

	/** A1: guide on the first run, then log in without a session, main with a live one, log in when it expired. */
	@Test
	public void splashRoutesByGuideAndSession() throws Exception {
		TestSupport.start();
		// On the first run the splash routes to the guide, so route's intent builds it.
		Activity guide = Robolectric.buildActivity(GuideActivity.class, route()).setup().get();
		guide.findViewById(R.id.btn_start).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.next(guide).getComponent().getClassName());
		// The guide's start button has marked the first run done, and without a session the splash
		// now goes to log in.
		assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());

		login("13800000001");
		assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
		// An expiry in the past sends the splash back to log in, though the stored session
		// remains.
		SharedValueUtil.saveSharedString(RuntimeEnvironment.getApplication(), "session_expire_time", "2000-01-01 00:00:00");
		assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());
	}

	/** A2: with the old app installed the splash only asks to remove it (system uninstall), and goes on once it is gone. */
	@Test
	public void oldVersionMustBeRemovedFirst() throws Exception {
		TestSupport.start();
		PackageInfo old = new PackageInfo();
		old.packageName = OLD_APP;
		// Makes the package manager report the old app as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Idles beyond the 2 s delay, showing that the prompt holds the route back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Dialog prompt = dialog("使用最新版鲜急送配送员App，需要您卸载手机上安装的其他版鲜急送配送员App");
		prompt.findViewById(R.id.confirm).performClick();
		Intent uninstall = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + OLD_APP, uninstall.getDataString());
		// The uninstall request is the only screen started; the normal route waits.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(OLD_APP);
		// Returning from the uninstall screen resumes the splash, which checks again.
		splash.pause().resume();
		// The route runs after the splash's 2 s delay again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** A1: a splash left before its 2 s opens nothing; one paused and resumed opens the next screen once. */
	@Test
	public void splashLeftOrResumedRoutesOnlyOnce() throws Exception {
		// No backend or login here: a first run routes to the guide either way.
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A splash destroyed before its delay opens nothing, even after 3 s.
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 1 s into the 2 s delay, a pause and resume must not schedule a second route.
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// Nothing else was started: the route ran only once.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	/**
	 * B4: 2 s after the main screen opens, a phone clock off the server's by more than 20 s is toasted, and GPS
	 * off asks to turn it on; back from the location settings the update check runs (F7).
	 */
	@Test
	public void clockAndGpsChecks() throws Exception {
		Backend backend = TestSupport.start();
		// The server clock runs 60 s ahead of the phone's, past the 20 s limit.
		backend.store().clockOffset = 60000;
		JsonObject v2 = new JsonObject();
		v2.addProperty("version_code", 2);
		v2.addProperty("description", "新版本1.1：修复定位问题");
		v2.addProperty("file", "http://api.primary-service.example/download/courier-1.1.apk");
		v2.addProperty("is_reload", "2");
		backend.store().table("app_versions").add(v2);
		// The static flag outlives earlier tests; clearing it lets this test's update check run.
		BaseActivity.isUpdateApp = false;
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the main screen asks to turn it on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000001")).setup().get();
		// Advances past the 2 s delay before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> ShadowToast.showedToast("你的手机时间不正确，请设置正确的手机时间"));
		dialog("是否开启GPS").findViewById(R.id.confirm).performClick();
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
		// Location settings are opened for a result with request code 10, and the result below is
		// delivered against the same intent.
		assertEquals(10, settings.requestCode);
		// Even a cancelled return leads on to the update check.
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> dialog("新版本1.1：修复定位问题") != null);
	}

	/** Opens the splash, lets its 2 s run and returns the screen it opens. */
	private static Intent route() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The splash must have finished itself after routing.
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The showing dialog (ConfirmDialog) with this text, or null. */
	static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dialogs dismissed since, so only showing ones with a desc
			// view are matched.
			TextView desc = d.isShowing() ? (TextView) d.findViewById(R.id.desc) : null;
			if (desc != null && text.equals(desc.getText().toString())) {
				return d;
			}
		}
		return null;
	}
}
