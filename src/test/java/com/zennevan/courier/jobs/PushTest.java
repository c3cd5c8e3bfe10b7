/*
 * Checks how MainActivity and the app's JPush receiver react to custom messages broadcast as the
 * SDK hands them over: assign, cancel and append orders update the home cards, tab badges, the
 * open list or a notification. It also checks that the registration id is uploaded on a
 * connectivity change only while the session is live. Before each test the static screen flags are
 * reset, the backend is started and a courier is logged in on MainActivity, with the home tab
 * shown. push builds the message JSON, shows searches the visible view tree for text, and badge
 * reads a tab's indicator.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.XJSApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** G4 order pushes and G6 the push registration id, as the JPush SDK hands them to MyReceiver; a city courier on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Backend backend;
	/**
	 * The controller is kept rather than the activity alone, so tests can pause, stop, restart and
	 * deliver new intents.
	 */
	private ActivityController<MainActivity> main;

	/** Each test starts the app afresh, but the app's classes, with their static screen flags, outlive a test. */
	static void freshFlags() {
		// A chained assignment clears all five flags to false.
		Contast.isIndex = Contast.isList = Contast.isJie = Contast.isNew = Contast.IsShow = false;
	}

	@Before
	public void logIn() throws Exception {
		freshFlags();
		backend = TestSupport.start();
		main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000001")).setup();
		// isIndex is set once the home tab reports itself shown, so pushes meet a settled screen.
		waitFor(() -> Contast.isIndex);
	}

	@After
	public void stop() throws Exception {
		TestSupport.stop(backend);
	}

	/** A custom message of the courier service, as the SDK broadcasts it to the app. */
	static void push(String action, String data) {
		Application app = RuntimeEnvironment.getApplication();
		// action and data are inserted raw, so data must already be valid JSON, such as the object
		// that pushOrder builds.
		String message = "{\"type\":2,\"action\":\"" + action + "\",\"app\":\"courier\",\"platform\":\"android\",\"data\":" + data + "}";
		// Targeting the app's package and adding its name as a category reaches the app's own
		// receiver, as the SDK's broadcast does.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, message));
	}

	static void pushOrder(String action, String orderId) {
		push(action, "{\"order_id\":\"" + orderId + "\"}");
	}

	/** Whether a shown TextView under the view reads the text. */
	static boolean shows(View v, String text) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// as a whole.
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// The loop condition checks instanceof on each pass, so a view that is not a group stops
		// at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** An order the dispatcher gives the courier (a copy of 50011 from 一食堂小炒 under a new id). */
	private void order(String id, String courierId, int status) {
		// The copy keeps 50011's store, so its name 一食堂小炒 is the text a card for the new order
		// shows.
		JsonObject o = backend.store().find("orders", "order_id", "50011").deepCopy();
		o.addProperty("order_id", id);
		o.addProperty("courier_id", courierId);
		o.addProperty("order_status", status);
		backend.store().table("orders").add(o);
	}

	private FragmentTabHost tabs() {
		return (FragmentTabHost) main.get().findViewById(R.id.tabhost);
	}

	private boolean badge(int tab) {
		// Goes from the tab's indicator to its first child group, whose second child is the badge;
		// a change to the tab layout breaks this path.
		return ((ViewGroup) ((ViewGroup) tabs().getTabWidget().getChildAt(tab)).getChildAt(0)).getChildAt(1).isShown();
	}

	@Test
	public void assignPushIsAcknowledgedSoundedAndCardedOnHomeUntilItsCancel() {
		order("50031", "", 10);
		List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every MediaPlayer created, so the test can check which sound
		// played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		// Registers 500 ms of media for the newpai resource, so the shadow player can prepare and
		// start it rather than fail on an unknown source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zennevan.courier/" + R.raw.newpai),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// Waiting for the existing card first ensures the later text comes from the push, not from
		// the first load.
		waitFor(() -> shows(main.get().getWindow().getDecorView(), "鲜果坊")); // the home has its assigned orders
		pushOrder("courier_assign_order", "50031");
		waitFor(() -> shows(main.get().getWindow().getDecorView(), "一食堂小炒"));
		// The receiver acknowledges the assignment on the backend: the order now carries courier
		// 1001.
		assertEquals("1001", Backend.str(backend.store().find("orders", "order_id", "50031"), "courier_id"));
		assertEquals(R.raw.newpai, sounds.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sound ends: MyReceiver plays one at a time
		pushOrder("courier_cancel_order", "50031");
		// A cancel push is announced by a toast that names the order id.
		waitFor(() -> "订单 50031已被取消".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void offTheirTabOrderPushesBadgeIt() {
		order("50031", "", 10);
		// Moves to tab 2 first, so assign and cancel pushes arrive for tabs not showing.
		tabs().getTabWidget().getChildAt(2).performClick();
		waitFor(() -> Contast.isJie);
		pushOrder("courier_assign_order", "50031");
		// The assign push badges tab 0 and the cancel push badges tab 1; tab 2, the one showing,
		// stays unbadged.
		waitFor(() -> badge(0));
		pushOrder("courier_cancel_order", "50002");
		waitFor(() -> badge(1));
		assertFalse(badge(2));
	}

	@Test
	public void appendPushRefreshesTheOpenOrderList() {
		// An order already assigned to courier 1001, as the open list expects.
		order("50000", "1001", 20);
		tabs().getTabWidget().getChildAt(1).performClick();
		waitFor(() -> Contast.isList);
		pushOrder("courier_append_order", "50000");
		// The list shows the order number that the copy keeps from 50011.
		waitFor(() -> shows(main.get().getWindow().getDecorView(), "订单编号：XJS2024050011"));
	}

	@Test
	public void withNoTabShowingAPushNotifiesAndItsTapOpensTheTab() {
		// With the activity stopped no tab is showing, so the push becomes notification 100.
		main.pause().stop();
		pushOrder("courier_cancel_order", "50002");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(100) != null);
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals("订单通知", n.tickerText);
		// Replays the notification's saved intent as a new intent to the restarted activity, which
		// must land on tab 1.
		main.newIntent(shadowOf(n.contentIntent).getSavedIntent()).start().resume();
		assertEquals(1, tabs().getCurrentTab());
	}

	@Test
	public void registrationIdIsUploadedWhenTheNetworkComesBackToALiveSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String regId = JPushInterface.getRegistrationID(app);
		JsonObject courier = backend.store().find("couriers", "courier_id", "1001");
		// With the session marked expired, a connectivity broadcast must not upload the id.
		XJSApp.getInstance().setIsExpire_time(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The real sleep lets any background request run, and the second idle runs its main-thread
		// callbacks before the check that nothing was stored.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(courier.has("reg_id"));
		XJSApp.getInstance().setIsExpire_time(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once the session is marked live, the same broadcast uploads the SDK's registration id to
		// the courier row.
		waitFor(() -> regId.equals(Backend.str(courier, "reg_id")));
	}
}
