/*
 * Drives the courier app's message centre and its handling of pushed messages against a test
 * backend under Robolectric. Each test starts from logIn: it resets PushTest's flags, starts the
 * backend, logs a courier in, switches the main screen to its third tab and waits for
 * Contast.isJie. stop shuts that backend down afterwards. Messages are seeded into the backend's
 * "messages" table with message(), and pushes go through PushTest.push so the app handles them as
 * real pushes. Rows are read from the adapter that XListView wraps, and every check polls with
 * waitFor because loading is asynchronous.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.waitFor;
import static com.zennevan.courier.jobs.PushTest.push;
import static com.zennevan.courier.jobs.PushTest.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.XJSMessageActivity;
import com.zennevan.courier.activities.XJSMessageDetail;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.backend.Store;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.ConfirmDialog;
import com.zennevan.courier.util.XListView.XListView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** E1 the message centre and E2 pushed messages; a city courier on 个人中心. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Started fresh by logIn for every test and stopped by stop, so each test works on its own
	 * store.
	 */
	private Backend backend;
	private ActivityController<MainActivity> main;

	@Before
	public void logIn() throws Exception {
		// Runs before the backend and the activity start, so whatever PushTest.freshFlags resets
		// is already in place when MainActivity first reads it.
		PushTest.freshFlags();
		backend = TestSupport.start();
		main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000001")).setup();
		((FragmentTabHost) main.get().findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		// The tab click alone is not enough: tests go on only once Contast.isJie has become true.
		waitFor(() -> Contast.isJie);
	}

	@After
	public void stop() throws Exception {
		TestSupport.stop(backend);
	}

	/**
	 * Adds a message for courier 1001 whose content is the title plus "的内容", so a detail screen
	 * can be recognised by that text. create_time lies minutesAgo minutes before now: for example,
	 * 3 gives now minus 180000 ms, formatted by Store.time. A smaller minutesAgo therefore means a
	 * newer message.
	 */
	private void message(String id, String title, long minutesAgo) {
		JsonObject m = new JsonObject();
		m.addProperty("message_id", id);
		m.addProperty("courier_id", "1001");
		m.addProperty("title", title);
		m.addProperty("content", title + "的内容");
		m.addProperty("create_time", Store.time(System.currentTimeMillis() - minutesAgo * 60000));
		backend.store().table("messages").add(m);
	}

	/**
	 * The payload is built by concatenation with id and style unescaped, so neither may contain a
	 * quote.
	 */
	private static void pushMessage(String id, String style) {
		push("message", "{\"style\":\"" + style + "\",\"message_id\":\"" + id + "\"}");
	}

	private XJSMessageActivity openCentre() {
		main.get().findViewById(R.id.ll_msg).performClick();
		return TestSupport.open(main.get(), XJSMessageActivity.class);
	}

	/**
	 * XListView wraps the real adapter in a HeaderViewListAdapter for its header and footer, so
	 * unwrapping it gives counts and positions of message rows only.
	 */
	private static ListAdapter rows(XJSMessageActivity centre) {
		return ((HeaderViewListAdapter) ((XListView) centre.findViewById(R.id.lv_message)).getAdapter()).getWrappedAdapter();
	}

	private static void awaitDetail(XJSMessageDetail detail, String title) {
		waitFor(() -> shows(detail.getWindow().getDecorView(), title));
	}

	@Test
	public void messageCentrePagesNewestFirstAndOpensADetail() {
		// Message i is made i minutes ago. That makes 通知1 the newest and 通知11 the oldest.
		for (int i = 1; i <= 11; i++) {
			message("71" + i, "通知" + i, i);
		}
		XJSMessageActivity centre = openCentre();
		// A first page holds ten rows, so the eleventh message only arrives after paging.
		waitFor(() -> rows(centre).getCount() == 10);
		assertEquals("通知1", ((JPushReciver) rows(centre).getItem(0)).getTitle());
		// A click on the footer loads the next page.
		centre.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(centre).getCount() > 10);
		XListView list = (XListView) centre.findViewById(R.id.lv_message);
		// Position 0 of the list view is the XListView header, so position 1 is the first message,
		// 通知1, whose detail is then awaited.
		list.performItemClick(list.getChildAt(1), 1, 0);
		awaitDetail(TestSupport.open(centre, XJSMessageDetail.class), "通知1的内容");
	}

	@Test
	public void aMessagePushedWhileTheCentreIsOpenGoesOnTop() {
		// The centre is open before the message exists, so only the push can make the new row
		// appear.
		XJSMessageActivity centre = openCentre();
		waitFor(() -> rows(centre).getCount() > 0);
		int count = rows(centre).getCount();
		// The push carries only style and message_id, so the title shown must come from the
		// backend, and the message is stored before the push.
		message("7101", "新的通知", 0);
		pushMessage("7101", "tips");
		waitFor(() -> rows(centre).getCount() == count + 1);
		assertEquals("新的通知", ((JPushReciver) rows(centre).getItem(0)).getTitle());
	}

	@Test
	public void aPushedMessageBadgesPopsUpOrNotifiesInTheBackground() {
		// While the app is in the foreground, a "tips" push shows the update_tip_ badge on the
		// main screen.
		pushMessage("7003", "tips");
		waitFor(() -> main.get().findViewById(R.id.update_tip_).isShown());

		// A "pop" push raises a ConfirmDialog, and confirming it opens the detail of message 7002,
		// which comes from the backend's seeded data.
		pushMessage("7002", "pop");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		awaitDetail(TestSupport.open(main.get(), XJSMessageDetail.class), "本周之星");

		// Marking this process IMPORTANCE_CACHED makes the app count as in the background. The
		// next "tips" push then becomes notification 1000 instead of a badge.
		RunningAppProcessInfo process = new RunningAppProcessInfo("com.zennevan.courier", android.os.Process.myPid(), null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		pushMessage("7001", "tips");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(1000) != null);
		Notification n = shadowOf(nm).getNotification(1000);
		// Builds the detail screen from the intent held by the notification's PendingIntent, as a
		// tap on the notification would.
		awaitDetail(Robolectric.buildActivity(XJSMessageDetail.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get(), "五一假期排班通知");
	}
}
