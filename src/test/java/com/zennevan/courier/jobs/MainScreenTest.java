/*
 * Robolectric tests of MainActivity's header, job button and tab host against TestSupport's
 * backend. Each test starts the backend itself. Which tabs appear depends on the logged-in phone
 * number and on the mode switch. Backend replies arrive asynchronously, so every check on the
 * screen is polled with waitFor. tabs and shown read the tab host's titles and the fragment
 * currently displayed in its content area.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.login;
import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.backend.Store;
import com.zennevan.courier.fragment.FDM.FdmIndexFragment;
import com.zennevan.courier.fragment.IndexFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** B1 mode switch and tab sets, B2 start/stop work, B3 the header's stats, B5 the no-network banner. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** B1: the tabs follow the mode, the logic type and is_brancher; the shown page is the new set's first. */
	@Test
	public void switchingModeRebuildsTheTabs() throws Exception {
		TestSupport.start();
		// 13800000002 logs in a courier whose first tab set is the city set; the switch then
		// rebuilds the tabs.
		MainActivity school = Robolectric.buildActivity(MainActivity.class, login("13800000002")).setup().get();
		assertEquals(Arrays.asList("首页", "接单", "订单列表", "个人中心"), tabs(school));
		TextView switchApp = (TextView) school.findViewById(R.id.switch_app);
		switchApp.performClick();
		// The rebuild is not immediate, so the test waits for the content area to show
		// FdmIndexFragment before reading the titles.
		waitFor(() -> shown(school) instanceof FdmIndexFragment);
		assertEquals(Arrays.asList("待接单", "订单列表", "个人中心"), tabs(school));
		assertEquals("切换到鲜急送", switchApp.getText().toString());

		// a branch manager (the mode stays 飞到门) gets the distribution tab; back to 鲜急送 gives the city set
		MainActivity brancher = Robolectric.buildActivity(MainActivity.class, login("13800000003")).setup().get();
		assertEquals(Arrays.asList("订单分配", "待接单", "订单列表", "个人中心"), tabs(brancher));
		((TextView) brancher.findViewById(R.id.switch_app)).performClick();
		waitFor(() -> shown(brancher) instanceof IndexFragment);
		assertEquals(Arrays.asList("首页", "订单列表", "个人中心"), tabs(brancher));
	}

	/** B2: 开工 / 收工 move the courier's state on the backend and the button follows the reply; offline, before any state, a tap does nothing. */
	@Test
	public void startAndStopWork() throws Exception {
		Backend backend = TestSupport.start();
		Intent intent = login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TextView job = (TextView) main.findViewById(R.id.tv_open_job);
		// The stored JSON row is live, so is_open changes made by the backend show here without a
		// new lookup.
		JsonObject courier = backend.store().find("couriers", "courier_id", "1001");
		// The button's tag carries the backend state, 2 before starting work; waiting for it
		// matters because a tap before any state does nothing.
		waitFor(() -> Integer.valueOf(2).equals(job.getTag()));
		job.performClick();
		waitFor(() -> "收工".equals(job.getText().toString()));
		assertEquals(1, courier.get("is_open").getAsInt());
		job.performClick();
		waitFor(() -> "开工".equals(job.getText().toString()));
		assertEquals(2, courier.get("is_open").getAsInt());

		TestSupport.stop(backend);
		// With the backend stopped, a new MainActivity with the same login intent shows 无网络, and
		// the tap only has to complete without throwing.
		TextView offline = (TextView) Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.tv_open_job);
		waitFor(() -> "无网络".equals(offline.getText().toString()));
		offline.performClick();
	}

	/** B3: the header shows today's finished orders and commission; it asks again on resume. */
	@Test
	public void headerShowsTodaysStats() throws Exception {
		Backend backend = TestSupport.start();
		Store store = backend.store();
		// Giving order 50004 an arrive time of now makes it today's: the header then shows 1 order
		// and 3.5 commission.
		store.find("orders", "order_id", "50004").addProperty("arrive_time", Store.time(System.currentTimeMillis()));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login("13800000001")).setup();
		TextView count = (TextView) c.get().findViewById(R.id.tv_bill_count);
		TextView earn = (TextView) c.get().findViewById(R.id.tv_today_earn);
		waitFor(() -> "1".equals(count.getText().toString()) && "3.5".equals(earn.getText().toString()));

		JsonObject order = store.find("orders", "order_id", "50003");
		// Finishing 50003 (status 40, arrived now) raises the totals to 2 and 9.5, so 50003 adds
		// 6.0; the header shows them only after it asks again.
		order.addProperty("order_status", 40);
		order.addProperty("arrive_time", Store.time(System.currentTimeMillis()));
		// The full stop-and-restart cycle ends in onResume, which is what triggers the new
		// request.
		c.pause().stop().restart().start().resume();
		waitFor(() -> "2".equals(count.getText().toString()) && "9.5".equals(earn.getText().toString()));
	}

	/** B5: losing the network shows 个人中心's banner and 无网络 on the job button; its return hides it and reloads the header. */
	@Test
	public void networkLossShowsBannerAndReturnReloads() throws Exception {
		Backend backend = TestSupport.start();
		backend.store().find("orders", "order_id", "50004").addProperty("arrive_time", Store.time(System.currentTimeMillis()));
		MainActivity main = SessionTest.openMain("13800000001");
		TextView count = (TextView) main.findViewById(R.id.tv_bill_count);
		waitFor(() -> "1".equals(count.getText().toString()));
		View banner = SessionTest.personalCenter(main).getView().findViewById(R.id.tv_no_net);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// A null active network plus the connectivity broadcast is how loss is signalled to the
		// activity's receiver.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("无网络", ((TextView) main.findViewById(R.id.tv_open_job)).getText().toString());

		// The order changes while offline, so only the reload on return can raise the count to 2.
		JsonObject order = backend.store().find("orders", "order_id", "50003");
		order.addProperty("order_status", 40);
		order.addProperty("arrive_time", Store.time(System.currentTimeMillis()));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> banner.getVisibility() == View.GONE && "2".equals(count.getText().toString()));
	}

	/**
	 * Reads each tab indicator's second child as its title TextView, in tab order.
	 */
	static List<String> tabs(MainActivity main) {
		TabWidget tabs = ((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		return titles;
	}

	/** The fragment showing in the tab content. */
	static Object shown(MainActivity main) {
		View content = main.findViewById(R.id.realtabcontent);
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible() && f.getView() != null && f.getView().getParent() == content) {
				return f;
			}
		}
		return null;
	}
}
