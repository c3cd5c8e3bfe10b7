/*
 * Checks that losing the session sends the courier back to log in: an expired session logs in
 * again by itself, a session replaced elsewhere asks first, and log out from the personal center
 * stops work on the backend and clears the stored session and phone. A main screen opened after
 * log out finishes at once and starts log in. openMain and personalCenter are shared with
 * UpdateTest, and dialog comes from StartTest.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.login;
import static com.zennevan.courier.TestSupport.next;
import static com.zennevan.courier.TestSupport.waitFor;
import static com.zennevan.courier.jobs.StartTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.fragment.PersonalCenterFragment;
import com.zennevan.courier.util.SharedValueUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A4 forced re-login, F2 log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/** A4: an expired session (20026) logs in again by itself; logged in elsewhere (20027) asks first, then goes to log in. */
	@Test
	public void expiredOrReplacedSessionGoesToLogIn() throws Exception {
		Backend backend = TestSupport.start();
		MainActivity main = openMain("13800000001");
		// The backend invalidates the app's current session, so the job button's request meets the
		// expired answer.
		backend.store().expireSession(XJSApp.getInstance().getCourierSession());
		main.findViewById(R.id.tv_open_job).performClick();
		// TestSupport.open builds the LoginActivity that main started; it logs in again by itself
		// and starts MainActivity.
		LoginActivity again = TestSupport.open(main, LoginActivity.class);
		Intent relogged = next(again);
		assertEquals(MainActivity.class.getName(), relogged.getComponent().getClassName());

		MainActivity main2 = Robolectric.buildActivity(MainActivity.class, relogged).setup().get();
		TextView job = (TextView) main2.findViewById(R.id.tv_open_job);
		waitFor(() -> job.getTag() != null);
		// A new session for courier 1001 makes the app's stored one stale, as a log in on another
		// device would.
		backend.store().newSession("1001");
		job.performClick();
		waitFor(() -> dialog("亲，你的账号已在其他地方登陆了，请重新登陆") != null);
		// The expiry flag is already set while the dialog waits; PushTest shows it blocks the
		// registration id upload.
		assertTrue(XJSApp.getInstance().getIsExpire_time());
		dialog("亲，你的账号已在其他地方登陆了，请重新登陆").findViewById(R.id.confirm).performClick();
		assertEquals(LoginActivity.class.getName(), next(main2).getComponent().getClassName());
		// Confirming clears the stored session before log in opens.
		assertEquals("", XJSApp.getInstance().getCourierSession());
	}

	/** F2: 个人中心's 退出 asks, stops work on the backend, clears the stored session and phone, opens log in; a main screen opened then goes to log in. */
	@Test
	public void logOutStopsWorkAndClearsTheSession() throws Exception {
		Backend backend = TestSupport.start();
		JsonObject courier = backend.store().find("couriers", "courier_phone", "13800000005");
		// This courier starts at is_open 1; after log out the backend must hold 2.
		assertEquals(1, courier.get("is_open").getAsInt());
		MainActivity main = openMain("13800000005");
		PersonalCenterFragment me = personalCenter(main);
		me.getView().findViewById(R.id.tv_right).performClick();
		dialog(main.getString(R.string.dialog_desc)).findViewById(R.id.confirm).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals("", XJSApp.getInstance().getCourierSession());
		assertEquals("", XJSApp.getInstance().getPhone());
		// The stop request is asynchronous, so the backend row is polled.
		waitFor(() -> courier.get("is_open").getAsInt() == 2);

		// Without an intent, only create runs: the route to log in is taken in onCreate.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get(); // the logic type is gone with the session
		assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** F2: after 退出 in 飞到门 mode the branch role is gone; a main screen opened then (as a 飞到门 notification does) goes to log in. */
	@Test
	public void fdmMainAfterLogOutGoesToLogIn() throws Exception {
		TestSupport.start();
		Intent intent = login("13800000004");
		// Stores 2 under feidaomen before the main screen opens, the 飞到门 mode this test names.
		SharedValueUtil.putLong(RuntimeEnvironment.getApplication(), "feidaomen", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		personalCenter(main).getView().findViewById(R.id.tv_right).performClick();
		dialog(main.getString(R.string.dialog_desc)).findViewById(R.id.confirm).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get(); // finished in onCreate: no further steps
		assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** Logs in and opens the main screen once its courier info has set the job button. */
	static MainActivity openMain(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		// The tag on the job button is set once courier info has loaded; callers rely on that
		// before tapping it.
		waitFor(() -> main.findViewById(R.id.tv_open_job).getTag() != null);
		return main;
	}

	/** Taps the 个人中心 tab and returns its page. */
	static PersonalCenterFragment personalCenter(MainActivity main) {
		// 个人中心 is the last tab, so its index follows the tab count.
		android.widget.TabWidget tabs = ((android.support.v4.app.FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget();
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// MainScreenTest.shown returns the fragment now displayed; the tab switch takes effect
		// after the click.
		waitFor(() -> MainScreenTest.shown(main) instanceof PersonalCenterFragment);
		return (PersonalCenterFragment) MainScreenTest.shown(main);
	}
}
