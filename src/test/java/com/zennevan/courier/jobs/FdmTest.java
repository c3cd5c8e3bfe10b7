/*
 * Exercises the app's partner-platform mode on the main screen, as the branch manager or as a
 * courier, against a fresh backend per test. Each test first calls fdmMain or myOrders, which
 * start the backend, log in, set the mode preference and keep the ActivityController so that tests
 * can pause, resume, recreate or destroy the screen. Views are found by their shown text through a
 * depth-first walk that returns the enclosing list row, dialogs are read through ShadowDialog, and
 * order legs in the backend's fdm_orders table are read and changed by order_branch_id. ticks
 * reads a fragment's private handler by reflection to tell whether its countdown is running.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.next;
import static com.zennevan.courier.TestSupport.open;
import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennevan.courier.OpenedCamera;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.CourierActivity;
import com.zennevan.courier.activities.FdmMessageDetail;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.MipcaActivityCapture;
import com.zennevan.courier.activities.FDM.FDMOrderInfo2Activity;
import com.zennevan.courier.activities.FDM.FdmOrderInfoActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.pojo.SortModel;
import com.zennevan.courier.util.ConfirmDialog;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.XListView.XListView;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, the 飞到门 partner platform: D1-D9 and G5, as the branch manager (13800000003) or a courier (13800000004). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = OpenedCamera.class)
public class FdmTest {

	/**
	 * Set by fdmMain, so every test must call fdmMain or myOrders before using leg, copies or the
	 * store.
	 */
	private Backend backend;
	/**
	 * Kept so tests can drive the main screen's lifecycle: pause and resume, recreate, or destroy.
	 */
	private ActivityController<MainActivity> controller;

	/** Logs in and opens the main screen in FDM mode (the "feidaomen" preference the mode switch stores). */
	private MainActivity fdmMain(String phone) throws Exception {
		backend = TestSupport.start();
		Intent intent = TestSupport.login(phone);
		// Stored before the main screen is built, so it opens in partner mode from its first
		// onCreate.
		SharedValueUtil.putLong(RuntimeEnvironment.getApplication(), "feidaomen", 2);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return controller.get();
	}

	/** The courier's 订单列表 tab, on its 待取件 / 配送中 / 已完成 page (0, 1, 2). */
	private MainActivity myOrders(int page) throws Exception {
		MainActivity main = fdmMain("13800000004");
		// Tab 1 is the courier's order list; its page tabs exist only after the tab's fragment has
		// loaded, hence the wait.
		tab(main, 1);
		// Indexed by page: 0, 1 and 2 map to the three page tabs in the order the javadoc gives.
		int[] tabs = { R.id.tv_tab_tobe, R.id.tv_tab_distribution, R.id.tv_tab_completed };
		waitFor(() -> main.findViewById(tabs[page]) != null);
		main.findViewById(tabs[page]).performClick();
		return main;
	}

	private JsonObject leg(String orderBranchId) {
		// Tests call addProperty on what this returns and expect the backend and screens to see
		// the change, so it is used as the stored leg.
		return backend.store().find("fdm_orders", "order_branch_id", orderBranchId);
	}

	private void waitStage(String orderBranchId, String stage) {
		// Backend.str reads the field as a string, so stages are compared as text.
		waitFor(() -> stage.equals(Backend.str(leg(orderBranchId), "stage")));
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown list row (a child of a ListView) holding the text, on the screen's window. */
	static View row(Activity a, String text) {
		// A one-cell array lets the waitFor lambda keep the view it found.
		View[] found = new View[1];
		// Retried until the row is rendered, because lists fill after their replies arrive.
		waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), text, null)) != null);
		return found[0];
	}

	/** The view in the dialog showing now holding the text. */
	private static View inDialog(String text) {
		View[] found = new View[1];
		// Retries both conditions together: a dialog must be showing and must already show the
		// text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& (found[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, null)) != null);
		return found[0];
	}

	/**
	 * Depth-first walk: listRow remembers the last view met whose parent is a ListView, so a hit
	 * inside a list row returns the whole row and a hit elsewhere returns the TextView. Only shown
	 * TextViews match, and by substring, so an empty text matches the first shown TextView;
	 * inDialog("") relies on this to wait for any dialog.
	 */
	private static View find(View v, String text, View listRow) {
		if (v.getParent() instanceof ListView) {
			listRow = v;
		}
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return listRow != null ? listRow : v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = find(((ViewGroup) v).getChildAt(i), text, listRow);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** Taps the row's start button, confirms the cash to collect and enters the 6-digit password. */
	private static void startWithPassword(Activity main, String address, String cash, String password) {
		// Two dialogs follow each other: first the cash to collect, which must show the expected
		// amount, then the password dialog.
		row(main, address).findViewById(R.id.fdm_start_song).performClick();
		inDialog(cash);
		dialog().findViewById(R.id.xu_shou_sure).performClick();
		// The password field belongs to the second dialog, which appears only after the first is
		// confirmed.
		waitFor(() -> dialog().findViewById(R.id.password_text) != null);
		((EditText) dialog().findViewById(R.id.password_text)).setText(password);
		dialog().findViewById(R.id.jiaojie_sure).performClick();
	}

	/** The list's own rows, without XListView's header and footer. */
	private static Adapter rows(ListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter; counting the wrapped one leaves
		// out header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Adds n copies of the leg, with order_branch_ids prefix0, prefix1, ... */
	private void copies(String orderBranchId, int n, String prefix) {
		// Each copy is a deep copy, so later changes to one leg do not reach the others.
		// copies("90006", 10, "9200") adds 92000 to 92009 with the same stage and courier as the
		// original, so they land on the same list.
		for (int i = 0; i < n; i++) {
			JsonObject copy = leg(orderBranchId).deepCopy();
			copy.addProperty("order_branch_id", prefix + i);
			backend.store().table("fdm_orders").add(copy);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Whether a countdown tick (message 0) reaches the owner's handler within 2 s of the main looper standing still. */
	private static boolean ticks(Object owner) {
		try {
			Handler handler = field(owner, "handler");
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 40 && !handler.hasMessages(0); i++) {
				Thread.sleep(50);
			}
			return handler.hasMessages(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void tab(MainActivity main, int index) {
		((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
	}

	private static Dialog dialog() {
		// The dialog shown most recently, which is the one the helpers act on.
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** D1: a courier's 待接单 counts down to the pickup time and accepts an order given to him. */
	@Test
	public void courierAcceptsAnOrderGivenToHim() throws Exception {
		MainActivity main = fdmMain("13800000004");
		View row = row(main, "越秀南路5号");
		// The countdown has started once the label shows two two-digit groups split by a colon.
		waitFor(() -> text(row, R.id.tv_last_time).matches("\\d\\d:\\d\\d"));
		row.findViewById(R.id.tv_accept).performClick();
		waitToast("接单成功");
		// Accepting only sets the confirmation flag; the row then leaves the list.
		assertEquals("1", Backend.str(leg("90006"), "is_confim_order"));
		assertEquals(null, find(main.getWindow().getDecorView(), "越秀南路5号", null));

		// the other seeded courier (13800000008), given an order as the manager's distribution does, and one with no pickup time
		leg("90002").addProperty("stage", "to_deliver");
		// Courier 1008 is the other seeded courier that the following login uses.
		leg("90002").addProperty("courier_id", "1008");
		JsonObject untimed = leg("90002").deepCopy();
		untimed.addProperty("order_branch_id", "90010");
		untimed.addProperty("order_id", "80010");
		untimed.addProperty("sender_addr", "人民北路7号");
		// An empty pickup time, so its row must not show another order's time.
		untimed.addProperty("take_items_time", "");
		backend.store().table("fdm_orders").add(untimed);
		// Built without a new preference write; the mode stored by fdmMain still applies.
		MainActivity his = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000008")).setup().get();
		row(his, "农林下路3号").findViewById(R.id.tv_accept).performClick();
		waitFor(() -> "1".equals(Backend.str(leg("90002"), "is_confim_order")));
		waitFor(() -> find(his.getWindow().getDecorView(), "农林下路3号", null) == null);
		// After the accepted row goes, the list can reuse its view for this order.
		assertEquals("", text(row(his, "人民北路7号"), R.id.tv_get_time)); // not the accepted order's time, in its reused row
	}

	/** D1: 待接单 with a second page; once a refresh finds nothing left, 查看更多 stops at once rather than spinning. */
	@Test
	public void receiveLoadMoreStopsWhenNoPageIsLeft() throws Exception {
		MainActivity main = fdmMain("13800000004");
		XListView list = (XListView) row(main, "越秀南路5号").getParent();
		// Ten copies make eleven waiting legs, so the first page is full at ten rows and a second
		// page exists.
		copies("90006", 10, "9200");
		list.autoPullRefresh();
		waitFor(() -> rows(list).getCount() == 10);
		// Holds the store's lock while every leg is marked as accepted, so the backend does not
		// read the table halfway through the change.
		synchronized (backend.store()) {
			for (JsonObject o : backend.store().table("fdm_orders")) {
				o.addProperty("is_confim_order", "1");
			}
		}
		list.autoPullRefresh();
		// The refresh finds nothing, so the list is empty and no page is left.
		waitFor(() -> rows(list).getCount() == 0);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The footer hint returns to its idle text at once instead of staying in a loading state.
		assertEquals("查看更多", text(list, R.id.xlistview_footer_hint_textview));
	}

	/** D1, D2: the home pages' and 待接单's countdowns stop while their tab is left and run again on return. */
	@Test
	public void countdownsStopWhileTheirTabIsLeft() throws Exception {
		MainActivity main = fdmMain("13800000003");
		row(main, "农林下路3号");
		// The manager's home fragment is found by its tag and holds its page in a private field;
		// that page's handler carries the countdown.
		Object distribute = field(main.getSupportFragmentManager().findFragmentByTag("订单分配_0"), "fdmDistributePage");
		waitFor(() -> ticks(distribute));
		tab(main, 1);
		row(main, "中山一路10号");
		Object brancher = main.getSupportFragmentManager().findFragmentByTag("待接单_1");
		waitFor(() -> ticks(brancher));
		// While the second tab is shown, the first tab's countdown posts no tick; after returning,
		// the second stops and the first runs again.
		assertFalse(ticks(distribute));
		tab(main, 0);
		assertFalse(ticks(brancher));
		waitFor(() -> ticks(distribute));

		MainActivity his = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000004")).setup().get();
		row(his, "越秀南路5号");
		// The courier's home holds its page in a different field, checked the same way.
		Object receive = field(his.getSupportFragmentManager().findFragmentByTag("待接单_0"), "fdmReceivePage");
		waitFor(() -> ticks(receive));
		tab(his, 1);
		assertFalse(ticks(receive));
		tab(his, 0);
		waitFor(() -> ticks(receive));
	}

	/** D2: 已分配 of two pages shows the second by 查看更多. */
	@Test
	public void distributedOrdersPageByLoadMore() throws Exception {
		MainActivity main = fdmMain("13800000003");
		// Five copies make eleven legs already given out, one more than a page of ten.
		copies("90006", 5, "9300");
		row(main, "待分配");
		// find returns a TextView here, since that label is not inside a list row; clicking it
		// switches to the distributed list.
		find(main.getWindow().getDecorView(), "已分配", null).performClick();
		XListView list = (XListView) row(main, "越秀南路5号").getParent();
		waitFor(() -> rows(list).getCount() == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list).getCount() == 11);
		// Once the last page is in, the footer is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** D1: refusing hands the order back to the branch to distribute; the manager's cancel takes a new one off. */
	@Test
	public void refusedOrderGoesBackToTheBranch() throws Exception {
		MainActivity main = fdmMain("13800000004");
		// The row's cancel image is the refusal button.
		row(main, "越秀南路5号").findViewById(R.id.img_cancel).performClick();
		waitToast("拒单成功");
		assertEquals("wait_distribute", Backend.str(leg("90006"), "stage"));
		// Refusing clears the courier and returns the leg to waiting for distribution.
		assertEquals("", Backend.str(leg("90006"), "courier_id"));
	}

	/** D2: the manager gives a waiting order to a courier picked from the pinyin-sorted list with its letter bar. */
	@Test
	public void managerDistributesAnOrder() throws Exception {
		MainActivity main = fdmMain("13800000003");
		row(main, "农林下路3号").findViewById(R.id.tv_accept).performClick();
		CourierActivity couriers = open(main, CourierActivity.class);
		ListView list = (ListView) couriers.findViewById(R.id.country_lvcountry);
		// The list has five entries; rows 1 to 3 are compared below for their letters and names in
		// pinyin order.
		waitFor(() -> list.getAdapter().getCount() == 5);
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			SortModel m = (SortModel) list.getItemAtPosition(i);
			names.append(m.getSortLetters()).append(m.getCourier_name());
		}
		assertEquals("S孙浩W王强Z赵磊", names.toString());
		View bar = couriers.findViewById(R.id.sidrbar);
		// The touch's y is 25.5/27 of the bar's height, the middle of the 26th of 27 equal bands;
		// the list must then select the courier whose letter that band holds.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 25.5f / 27, 0));
		assertEquals("赵磊", ((SortModel) list.getItemAtPosition(list.getSelectedItemPosition())).getCourier_name());

		row(couriers, "赵磊").performClick();
		// Tapping a courier asks for confirmation with the courier's name in the question.
		inDialog("确定分配给赵磊吗？");
		dialog().findViewById(R.id.confirm).performClick();
		waitFor(couriers::isFinishing);
		// asked once: ticking the row's box asks nothing more
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
		// Distribution gives the leg to courier 1004 and moves it to waiting for delivery.
		assertEquals("to_deliver", Backend.str(leg("90002"), "stage"));
		assertEquals("1004", Backend.str(leg("90002"), "courier_id"));
	}

	/** D2: the courier list opened without an order to give still lists the couriers. */
	@Test
	public void courierListWithoutExtras() throws Exception {
		fdmMain("13800000003");
		// Built with no extras at all, as when no order is being given; the list must still load.
		ListView list = (ListView) Robolectric.buildActivity(CourierActivity.class).setup().get().findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	/** D2: 已分配 offers 重新分配 only while the courier has not accepted; it opens the courier list again. */
	@Test
	public void redistributionOnlyBeforeTheCourierAccepts() throws Exception {
		MainActivity main = fdmMain("13800000003");
		row(main, "待分配");
		find(main.getWindow().getDecorView(), "已分配", null).performClick();
		View open = row(main, "越秀南路5号"), accepted = row(main, "北京路20号");
		// An accepted leg hides the button, while a leg not yet accepted offers redistribution.
		assertEquals(View.GONE, accepted.findViewById(R.id.tv_accept).getVisibility());
		assertEquals("重新分配", text(open, R.id.tv_accept));
		open.findViewById(R.id.tv_accept).performClick();
		// Redistribution opens the courier list for the same leg.
		assertEquals("90006", next(main).getStringExtra("order_branch_id"));
	}

	/** D3: the three lists with their counts on the tabs; a later page is appended. */
	@Test
	public void myOrdersListsWithCountsAndPages() throws Exception {
		MainActivity main = myOrders(2);
		// Ten copies of the one completed leg make eleven, one more than a page.
		copies("90005", 10, "9100");
		main.findViewById(R.id.tv_tab_tobe).performClick();
		// Switching tabs away and back makes the counts load again after the copies were added.
		main.findViewById(R.id.tv_tab_completed).performClick();
		waitFor(() -> "已完成(11)".equals(text(main.getWindow().getDecorView(), R.id.tv_tab_completed))
				&& "待取件(3)".equals(text(main.getWindow().getDecorView(), R.id.tv_tab_tobe))
				&& "配送中(1)".equals(text(main.getWindow().getDecorView(), R.id.tv_tab_distribution)));
		ListView done = (ListView) row(main, "江南大道100号").getParent();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) done.getAdapter();
		// The first page holds ten rows and 查看更多 appends the eleventh.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 10);
		done.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 11);
	}

	/** D3: after 查看更多, pulling to refresh reloads page 1 in place of the pages shown. */
	@Test
	public void refreshAfterLoadMoreReloadsTheFirstPage() throws Exception {
		MainActivity main = myOrders(0);
		XListView list = (XListView) row(main, "东风中路30号").getParent();
		// Three legs are waiting for pickup, so ten copies make thirteen: a full page and three
		// more.
		copies("90007", 10, "9100");
		list.autoPullRefresh();
		waitFor(() -> rows(list).getCount() == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list).getCount() == 13);
		list.autoPullRefresh();
		// The refresh first drops or replaces the rows; the assertion then requires exactly the
		// first page of ten, not thirteen.
		waitFor(() -> rows(list).getCount() != 13);
		assertEquals(10, rows(list).getCount());
	}

	/** D3: 查看更多 that fails on the network asks for the same page again. */
	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		MainActivity main = myOrders(0);
		XListView list = (XListView) row(main, "东风中路30号").getParent();
		// Twenty copies make twenty-three: pages of 10, 10 and 3.
		copies("90007", 20, "9400");
		list.autoPullRefresh();
		waitFor(() -> rows(list).getCount() == 10);
		synchronized (backend.store()) { // the backend answers nothing until the request times out
			list.findViewById(R.id.xlistview_footer_content).performClick();
			// Waits for the request to time out while the store is locked, and then releases the
			// lock.
			waitFor(() -> ShadowToast.showedToast("网络请求错误"));
		}
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Twenty means the second page was fetched again; asking for the third page instead would
		// give thirteen.
		waitFor(() -> rows(list).getCount() != 10);
		assertEquals(20, rows(list).getCount());
	}

	/** D3: 配送中 reloads its first page when the screen comes back and when its tab is shown again, rather than repeat a page. */
	@Test
	public void deliveringListReloadsItsFirstPageOnResumeAndOnReturn() throws Exception {
		MainActivity main = myOrders(1);
		XListView list = (XListView) row(main, "东山口1号").getParent();
		// Twenty copies plus the leg already out for delivery make twenty-one, so two full pages
		// exist.
		copies("90004", 20, "9500");
		list.autoPullRefresh();
		waitFor(() -> rows(list).getCount() == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list).getCount() == 20);
		// Pausing and resuming reloads the first page, so the list drops back to ten.
		controller.pause().resume();
		waitFor(() -> rows(list).getCount() == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list).getCount() == 20);
		main.findViewById(R.id.tv_tab_completed).performClick();
		main.findViewById(R.id.tv_tab_distribution).performClick();
		// Showing the tab again also reloads the first page, instead of appending to the twenty
		// rows shown.
		waitFor(() -> rows(list).getCount() == 10);
	}

	/** D3: list replies that come after the screen is gone are dropped. */
	@Test
	public void listRepliesAfterTheScreenIsGoneAreDropped() throws Exception {
		MainActivity main = myOrders(1);
		row(main, "东山口1号");
		main.findViewById(R.id.tv_tab_tobe).performClick();
		main.findViewById(R.id.tv_tab_distribution).performClick();
		// Destroyed while its list requests may still be out.
		controller.pause().stop().destroy();
		String method = "courier.get_confirm_order_list";
		// Waits until the entries logged under the method's own tag match, in number, the "xxxxx"
		// entries naming the method, so every reply has been handled after the destroy before the
		// test ends.
		waitFor(() -> ShadowLog.getLogsForTag("000--" + method).size()
				== ShadowLog.getLogsForTag("xxxxx").stream().filter(l -> l.msg.contains(method)).count());
	}

	/** D3: recreated (a rotation), the screen's restored lists still load their counts. */
	@Test
	public void myOrdersCountAfterRecreation() throws Exception {
		myOrders(0);
		// Recreation restores the fragments from saved state; the tab counts must still load in
		// the new instance.
		MainActivity again = controller.recreate().get();
		waitFor(() -> "已完成(1)".equals(text(again.getWindow().getDecorView(), R.id.tv_tab_completed))
				&& "配送中(1)".equals(text(again.getWindow().getDecorView(), R.id.tv_tab_distribution)));
	}

	/** D3: pages the pager takes down and puts back at once (its adapter's data changed) show their lists again. */
	@Test
	public void myOrdersPagesRebuilt() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "东风中路30号");
		((ViewPager) main.findViewById(R.id.fdm_list_viewpager)).getAdapter().notifyDataSetChanged();
		row(main, "东风中路30号");
	}

	/** D4: a relay order picked up with the sender's password and delivered by the courier himself. */
	@Test
	public void pickUpARelayOrderToDeliverMyself() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "环市东路60号").findViewById(R.id.fdm_start_song).performClick();
		// An empty text matches the first shown text, so this only waits for the dialog before
		// choosing to deliver in person.
		inDialog("").findViewById(R.id.me_song).performClick();
		((EditText) dialog().findViewById(R.id.password_text)).setText(Backend.str(leg("90008"), "pickup_password"));
		dialog().findViewById(R.id.jiaojie_sure).performClick();
		waitStage("90008", "delivering");
		// Picking up to deliver in person records dispatch type 20, and the pending count falls
		// from three to two.
		assertEquals("20", Backend.str(leg("90008"), "dispatch_type"));
		waitFor(() -> "待取件(2)".equals(text(main.getWindow().getDecorView(), R.id.tv_tab_tobe)));
	}

	/** D4: the cash to collect is shown first; a password of other than 6 digits is refused and nothing is sent. */
	@Test
	public void shortPickupPasswordIsRefused() throws Exception {
		MainActivity main = myOrders(0);
		// Five digits are refused on the screen; the stage stays unchanged because nothing is
		// sent.
		startWithPassword(main, "东风中路30号", "需收现金14.00元", "20406");
		waitToast("请输入6位数密码");
		assertEquals("to_deliver", Backend.str(leg("90007"), "stage"));
	}

	/** D5: the weight wheel changes the parcel's weight and the backend reprices it. */
	@Test
	public void changeWeightReprices() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "东风中路30号").findViewById(R.id.fdm_update_weight).performClick();
		inDialog("冯先生");
		// Two taps on plus before confirming; the backend then stores weight 4 and the row shows
		// the new price and weight.
		dialog().findViewById(R.id.img_plus).performClick();
		dialog().findViewById(R.id.img_plus).performClick();
		dialog().findViewById(R.id.update_sure).performClick();
		waitFor(() -> "4".equals(Backend.str(leg("90007"), "weight")));
		View row = row(main, "东风中路30号");
		waitFor(() -> "订单金额：20.00".equals(text(row, R.id.fdm_order_price)));
		assertEquals("物品类型：生鲜 4公斤", text(row, R.id.fdm_order_type));
	}

	/** D6: 交接 scans the partner courier's order QR (its large view) and takes the relay order over. */
	@Test
	public void handOverByScanningThePartnersCode() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "北京路20号").findViewById(R.id.fdm_start_song).performClick();
		Intent scan = next(main);
		// Tag 1 marks a hand-over scan, unlike other scans of the capture screen.
		assertEquals(1, scan.getIntExtra("tag", 0));
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();

		// The partner's order QR is taken from the large-view screen and used as the camera frame.
		Intent show = new Intent(RuntimeEnvironment.getApplication(), FDMOrderInfo2Activity.class).putExtra("order_id", "80003");
		ImageView qr = (ImageView) Robolectric.buildActivity(FDMOrderInfo2Activity.class, show).setup().get().findViewById(R.id.img_qr);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Calls the surface callbacks by hand so the capture screen opens its camera, which
		// OpenedCamera then keeps as last.
		for (SurfaceHolder.Callback shown : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			shown.surfaceCreated(preview.getHolder());
		}
		Camera camera = OpenedCamera.last;
		Camera.Parameters parameters = camera.getParameters();
		// The preview size is set to the bitmap size so the frame below matches what the decoder
		// expects.
		parameters.setPreviewSize(code.getWidth(), code.getHeight());
		camera.setParameters(parameters);
		// A frame in NV21 layout is width × height luminance bytes followed by half as many chroma
		// bytes; a 300 × 300 code gives 135000 bytes. Only the luminance plane is filled, from the
		// low byte of each pixel, which is enough for a black-and-white code.
		byte[] frame = new byte[code.getWidth() * code.getHeight() * 3 / 2];
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				frame[y * code.getWidth() + x] = (byte) (code.getPixel(x, y) & 0xff);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
		assertEquals("delivering", Backend.str(leg("90003"), "stage"));
		// The scanner's leg moves to delivering and the partner's leg to completed.
		assertEquals("completed", Backend.str(leg("90009"), "stage"));
	}

	/** D6: a code too short to hold the order number is refused and the scanner stays open. */
	@Test
	public void handOverRefusesAShortCode() throws Exception {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Intent scan = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class).putExtra("tag", 1);
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback shown : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			shown.surfaceCreated(preview.getHolder());
		}
		Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
		// Only three characters, too short to hold an order number.
		shadowOf(OpenedCamera.last).invokePreviewCallback(PlatformOrdersTest.frame("800", size.width, size.height));
		waitToast("Scan failed!");
		assertFalse(capture.isFinishing());
	}

	/** D7: delivery is confirmed with the receiver's 6-digit code. */
	@Test
	public void confirmDeliveryWithTheReceiversCode() throws Exception {
		MainActivity main = myOrders(1);
		// Only a prefix of the cash text is matched; the real receiver's code moves the leg to
		// completed.
		startWithPassword(main, "东山口1号", "需收现金", Backend.str(leg("90004"), "receive_password"));
		waitStage("90004", "completed");
	}

	/** D7: a wrong receiver's code is refused by the backend and the order stays out for delivery. */
	@Test
	public void wrongReceiveCodeIsRefused() throws Exception {
		MainActivity main = myOrders(1);
		// Six digits pass the screen's check, so the backend refuses them and the leg stays out
		// for delivery.
		startWithPassword(main, "东山口1号", "需收现金", "000000");
		waitToast("订单操作失败");
		assertEquals("delivering", Backend.str(leg("90004"), "stage"));
	}

	/** D8: the row's phone icon lists the order's contacts from the backend; tapping one calls it. */
	@Test
	public void callAnOrderContact() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "北京路20号").findViewById(R.id.phone_to_courier).performClick();
		// The dialog lists contacts by role and name; clicking one starts an ACTION_CALL to that
		// contact's number.
		inDialog("交接配送员 孙浩").performClick();
		Intent call = next(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000008", call.getDataString());
	}

	/** D9: the order detail: its fields, a call, sending the pickup password, the QR code and its large view. */
	@Test
	public void orderDetail() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "东风中路30号").performClick();
		FdmOrderInfoActivity info = open(main, FdmOrderInfoActivity.class);
		// Waits for the order number, since the detail loads after the screen opens.
		waitFor(() -> "订单编号:FDM2024080007".equals(text(info.getWindow().getDecorView(), R.id.fdm_order_id)));
		assertEquals("寄件人：冯先生", text(info.getWindow().getDecorView(), R.id.fdm_order_send));
		info.findViewById(R.id.fdm_info_reci_phone_img).performClick();
		assertEquals("tel:13700000014", next(info).getDataString());
		info.findViewById(R.id.fdm_info_send_mima).performClick();
		waitToast("寄件密码发送成功");
		// Sending the pickup password is recorded on the leg in the store.
		assertTrue(leg("90007").has("pickup_password_sent"));
		ImageView qr = (ImageView) info.findViewById(R.id.fdm_order_erweima);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		qr.performClick();
		// Tapping the small QR opens the large view for the same order id.
		assertEquals("80007", open(info, FDMOrderInfo2Activity.class).getIntent().getStringExtra("order_id"));
	}

	/** D9: each step of the order's track shows only its own fields, also in a row the list shows again for another step. */
	@Test
	public void orderTrackRowsShowOnlyTheirOwnStep() throws Exception {
		MainActivity main = myOrders(0);
		leg("90007").addProperty("create_time", "");
		// Two track steps: an edit step with every field empty, and a pickup step with time,
		// courier and extra charge; the create time is emptied too.
		leg("90007").add("order_schedule", JsonParser.parseString("[{order_schedule_title:'改单', date:'', add_price:'', courier_name:'', courier_phone:'', msg:''},"
				+ "{order_schedule_title:'已取件', date:'2024-08-01 10:00', add_price:'5.00', courier_name:'赵磊', courier_phone:'13800000004', msg:''}]"));
		row(main, "东风中路30号").performClick();
		FdmOrderInfoActivity info = open(main, FdmOrderInfoActivity.class);
		ListView track = (ListView) info.findViewById(R.id.fdm_info_list);
		// Three rows are shown; the first shows neither time nor phone.
		waitFor(() -> track.getChildCount() == 3);
		View first = track.getChildAt(0), last = track.getChildAt(2);
		assertEquals("", text(first, R.id.fdm_info_list_time) + text(first, R.id.fdm_info_list_phone));
		assertEquals("补收：5.00", text(last, R.id.fdm_info_list_money));
		// Binds step 1 into the view that shows the pickup step, so the reused row must clear its
		// time, phone and charge.
		track.getAdapter().getView(1, last, track);
		assertEquals("", text(last, R.id.fdm_info_list_statu) + text(last, R.id.fdm_info_list_time) + text(last, R.id.fdm_info_list_phone));
		assertEquals(View.GONE, last.findViewById(R.id.fdm_info_list_money).getVisibility());
	}

	/** G5: a received FDM notification refreshes the FDM home; opening one goes to main or to FdmMessageDetail. */
	@Test
	public void fdmNotifications() throws Exception {
		MainActivity main = fdmMain("13800000004");
		row(main, "越秀南路5号");
		// Until this tag is set, a push does not refresh the home.
		waitFor(() -> main.findViewById(R.id.tv_open_job).getTag() != null); // the courier's info is in: the next push refreshes
		JsonObject order = leg("90002");
		order.addProperty("stage", "to_deliver");
		// Gives a leg to this courier in the store so the push refresh has a new row to show.
		order.addProperty("courier_id", "1004");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		row(main, "农林下路3号");

		// A distribute message opens the main screen, while a notice opens the detail screen with
		// its title and content.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"title\":\"新订单\",\"content\":\"有新订单\",\"data\":{\"sub_action\":\"distribute_new_order\"}}");
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"title\":\"网点通知\",\"content\":\"明日暂停收件\",\"data\":{\"sub_action\":\"notice\"}}");
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FdmMessageDetail shown = Robolectric.buildActivity(FdmMessageDetail.class, detail).setup().get();
		assertEquals("明日暂停收件", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("网点通知", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
	}

	private static void push(String action, String message) {
		// Category and package are set so that only the app's own receivers get the broadcast.
		Intent push = new Intent(action).addCategory("com.zennevan.courier").setPackage("com.zennevan.courier");
		if (message != null) {
			JsonObject extra = new JsonObject();
			// The message is wrapped as the msg field of the extras JSON.
			extra.addProperty("msg", message);
			push.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
		}
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Idling the main looper delivers the broadcast to the receivers before the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
