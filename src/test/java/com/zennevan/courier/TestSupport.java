/*
 * Shared helpers for Robolectric tests of the app, all driven from the test thread. start resets
 * shared state by cancelling Volley requests left in Net's queue and forgetting opened screens,
 * then starts Backend and grants permissions. stop undoes this. login, next and open drive the UI
 * by clicking, then poll the main looper through waitFor until an activity start is recorded.
 * build and closeScreens track activity controllers, so each test can tear down what it opened.
 */
package com.zennevan.courier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.zennevan.courier.Volley.Net;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.backend.Backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the job tests share: the backend stand-in, the install's permissions, log in as a user does, bounded waits. */
public class TestSupport {

	/** Starts the backend stand-in (fresh store) and grants the manifest's permissions as an install would. */
	public static Backend start() throws Exception {
		// Done first, so no request queued by an earlier test is answered by the new backend.
		cancelRequests();
		screens.clear();
		Backend backend = Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		// Grants exactly the permissions the manifest requests, read back from the package info.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return backend;
	}

	/** Stops the backend once the requests still in flight are cancelled: their failures would reach the next test. */
	public static void stop(Backend backend) throws Exception {
		cancelRequests();
		backend.stop();
	}

	/** Requests an earlier test left in flight answer nothing (Net's queue outlives a test). */
	private static void cancelRequests() throws Exception {
		// Read by reflection because the field is reached by name; a null queue is skipped.
		Field queue = Net.class.getDeclaredField("queue");
		queue.setAccessible(true);
		// The filter matches every request, so all of them are cancelled, and Volley delivers
		// neither a response nor an error for a cancelled request.
		if (queue.get(null) != null) {
			((RequestQueue) queue.get(null)).cancelAll(request -> true);
		}
	}

	/** Logs in from the log-in screen with a seeded courier (password 123456); returns the intent for MainActivity. */
	public static Intent login(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent main = next(login);
		// Fails the test if the login starts any screen other than MainActivity.
		assertTrue(main.getComponent().getClassName().equals(MainActivity.class.getName()));
		return main;
	}

	/** Runs the main looper (Volley answers there) until the condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		// 400 rounds of 50 ms sleep give the 20 s bound; the condition is checked before each
		// round, so one that already holds costs nothing.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			// idle runs only tasks already due, which lets Volley deliver the responses its
			// threads posted in the meantime.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One last idle, so a response that arrived during the final sleep is delivered before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for the screen the activity starts and returns its intent. */
	public static Intent next(Activity from) {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent once found, because
		// getNextStartedActivity removes each intent it returns.
		waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

	/** Waits for the screen the activity starts and opens it. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = next(from);
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return build(type, intent);
	}

	/** Screens opened by open() and build() since start(); closeScreens() destroys them. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	/** Opens a screen that closeScreens() destroys. */
	public static <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, resume and becoming visible before the
		// controller is recorded.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Destroys the screens opened, so that their countdowns end with the test rather than tick into the next. */
	public static void closeScreens() {
		for (ActivityController<?> screen : screens) {
			// Each controller is walked back down the lifecycle; clearing the list afterwards
			// keeps a screen from being destroyed twice.
			screen.pause().stop().destroy();
		}
		screens.clear();
	}
}
