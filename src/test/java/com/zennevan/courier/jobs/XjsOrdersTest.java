/*
 * Drives the courier app's order screens end to end under Robolectric against a local backend,
 * then checks what the screens show, what the backend's store holds and which list of the order
 * cache each order ended in. Each test logs in by phone number, waits for a screen to load, and
 * may edit store rows under the store's lock to mimic changes made elsewhere before tapping. The
 * helpers at the bottom wait for views to exist, unwrap XListView's header and footer adapter, and
 * search a view tree for text by prefix. The order cache is one shared instance, read directly
 * rather than through a screen.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.GetOrderActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.backend.Store;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.fragment.OrderListFragment;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.XListView.XListView;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10 (鲜急送 orders), C1–C7: the city home's cards, a school shop's orders, the 接单 tab, my orders by status, delivery. */
@RunWith(RobolectricTestRunner.class)
public class XjsOrdersTest {

	/**
	 * Started before each test and stopped after it, so store edits made by one test don't reach
	 * the next.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.start();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(backend);
	}

	/** C1, C2: the city home shows the assigned orders with their countdowns (not the expired one); one is declined, the other taken. */
	@Test
	public void cityHomeDeclinesOneAssignedOrderAndGrabsTheOther() {
		MainActivity main = login("13800000001");
		LinearLayout cards = cards(main);
		// The second card must have its countdown line before its address is read; the expired
		// order never becomes a third card.
		waitFor(() -> cards.getChildCount() == 2 && text(cards.getChildAt(1), "剩余时间: ") != null);
		assertEquals("中山路30号", text(cards.getChildAt(1), R.id.tv_send_to));
		cards.getChildAt(1).findViewById(R.id.img_cancel).performClick();
		waitFor(() -> cards.getChildCount() == 1);
		// Declining clears the order's courier_id on the server, so it reads back as an empty
		// string.
		assertEquals("", Backend.str(order("50007"), "courier_id"));

		cards.getChildAt(0).findViewById(R.id.tv_accept).performClick();
		// Taking the last card both toasts success and empties the home; the order then has status
		// 20 on the server and has moved from the cache's new_order list to pending_delivery.
		waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()) && cards.getChildCount() == 0);
		assertEquals(20, order("50001").get("order_status").getAsInt());
		assertEquals("50001", XJSCache.getXJSCache().getOrderList(XJSCache.Keys.pending_delivery + "").get(0).getOrder_id());
		assertTrue(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.new_order + "").isEmpty());
	}

	/** C1's rules: a card whose order the server no longer gives this courier, or whose countdown ends, leaves the home. */
	@Test
	public void cardsLeaveWhenTheOrderIsGoneOrExpires() {
		MainActivity main = login("13800000001");
		LinearLayout cards = cards(main);
		waitFor(() -> cards.getChildCount() == 2);
		// Store edits are made under the store's lock so they don't interleave with the backend's
		// own use of the same rows.
		synchronized (backend.store()) {
			// Giving 50007 to another courier makes the server refuse the take below; the app
			// reports one failed order and drops that card.
			order("50007").addProperty("courier_id", "1005");
		}
		cards.getChildAt(1).findViewById(R.id.tv_accept).performClick();
		waitFor(() -> "有1单接单失败".equals(ShadowToast.getTextOfLatestToast()) && cards.getChildCount() == 1);

		synchronized (backend.store()) {
			// An expiry 9 seconds ahead lets the countdown start and then run out within the test;
			// the refresh fetches the new time.
			order("50001").addProperty("expire_time", Store.time(System.currentTimeMillis() + 9000));
		}
		main.findViewById(R.id.img_refresh).performClick();
		// The countdown line must have grown past its label, 8 characters in all, before the
		// expiry is awaited, proving the countdown ran.
		waitFor(() -> text(cards, "剩余时间: ") != null && text(cards, "剩余时间: ").length() == 8);
		waitFor(() -> "订单 50001号已过期".equals(ShadowToast.getTextOfLatestToast()) && cards.getChildCount() == 0);
		assertTrue(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.new_order + "").isEmpty());
	}

	/** C1: a reloaded list drops the cards and countdowns of orders no longer given; taking the last card shows the empty state. */
	@Test
	public void reloadDropsCardsAndCountdownsOfOrdersNoLongerGiven() {
		MainActivity main = login("13800000001");
		LinearLayout cards = cards(main);
		waitFor(() -> cards.getChildCount() == 2);
		// Six seconds ahead is long enough for the card to show a countdown and short enough that
		// the expiry falls inside the test.
		long expiry = System.currentTimeMillis() + 6000;
		synchronized (backend.store()) {
			order("50007").addProperty("expire_time", Store.time(expiry));
		}
		main.findViewById(R.id.img_refresh).performClick();
		waitFor(() -> cards.getChildCount() == 2 && text(cards.getChildAt(1), "剩余时间: ") != null && text(cards.getChildAt(1), "剩余时间: ").length() == 8);
		synchronized (backend.store()) {
			// Reassigning 50007 after its countdown started; the next refresh must drop both the
			// card and its timer.
			order("50007").addProperty("courier_id", "1005");
		}
		main.findViewById(R.id.img_refresh).performClick();
		waitFor(() -> cards.getChildCount() == 1);
		cards.getChildAt(0).findViewById(R.id.tv_accept).performClick();
		waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()) && cards.getChildCount() == 0);
		// With no cards left the home shows its no-content view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_Content).findViewById(R.id.tv_no_content).getVisibility());
		// Waiting 1.5 s past the dropped order's expiry shows its countdown was stopped, since a
		// live one would have toasted the expiry by then.
		waitFor(() -> System.currentTimeMillis() > expiry + 1500);
		assertFalse(ShadowToast.showedToast("订单 50007号已过期"));
	}

	/** C3: school home → a shop → its orders; 取单 with nothing ticked is refused, with one ticked takes it and reloads. */
	@Test
	public void schoolCourierTakesAShopsOrders() {
		MainActivity main = login("13800000002");
		ListView shops = (ListView) view(main, R.id.list_shop);
		// The school courier's home lists two shops; the first row is clicked through the view its
		// own adapter builds.
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2);
		shops.performItemClick(shops.getAdapter().getView(0, null, shops), 0, 0);
		GetOrderActivity get = TestSupport.open(main, GetOrderActivity.class);
		ListView list = get.findViewById(R.id.xlistview_getOrder);
		waitFor(() -> rows(list).getCount() == 1);
		get.findViewById(R.id.tv_orderGet).performClick();
		// The refusal is read without waiting, so it is shown at once on the click.
		assertEquals("您还没有选择订单", ShadowToast.getTextOfLatestToast());

		// Ticking a row updates the selected count before anything is sent.
		rows(list).getView(0, null, list).findViewById(R.id.img_check).performClick();
		assertEquals("已选1单", text(get.getWindow().getDecorView(), R.id.tv_orderCount));
		get.findViewById(R.id.tv_orderGet).performClick();
		waitFor(() -> "取单成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> rows(list).getCount() == 0);
		// The taken order now belongs to courier 1002 and has status 20 on the server.
		assertEquals("1002", Backend.str(order("50011"), "courier_id"));
		assertEquals(20, order("50011").get("order_status").getAsInt());
	}

	/** C3: a shop's second page that fails to load on the network is asked for again by the next 查看更多. */
	@Test
	public void shopOrdersPageLoadsAgainAfterANetworkFailure() throws Exception {
		// Ten copies (50201 to 50210) give the shop 11 orders: the first page shows 10 and 查看更多
		// has one more to fetch.
		copies("50011", 10, 50200);
		MainActivity main = login("13800000002");
		ListView shops = (ListView) view(main, R.id.list_shop);
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2);
		shops.performItemClick(shops.getAdapter().getView(0, null, shops), 0, 0);
		GetOrderActivity get = TestSupport.open(main, GetOrderActivity.class);
		ListView list = get.findViewById(R.id.xlistview_getOrder);
		waitFor(() -> rows(list).getCount() == 10);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		TextView hint = list.findViewById(R.id.xlistview_footer_hint_textview);
		// Port 0 binds a free port that is closed again at once, so pointing http.proxyPort at it
		// makes the app's next request fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		footer.performClick();
		// After the failure the footer must offer 查看更多 again instead of staying in its loading
		// state.
		waitFor(() -> "你的网络连接有问题".equals(ShadowToast.getTextOfLatestToast()) && "查看更多".equals(hint.getText().toString()));
		// Pointing the proxy back at the backend lets the retry reach the server.
		System.setProperty("http.proxyPort", "" + backend.port());
		footer.performClick();
		// The retry asks for the second page again, adding the eleventh row.
		waitFor(() -> rows(list).getCount() == 11);
	}

	/** C4, C6 (接单 tab): search by phone tail, by serial number, by platform, by COD; then start delivering the one found. */
	@Test
	public void schoolConfirmTabFiltersOrdersAndStartsOne() {
		MainActivity main = login("13800000002");
		// The second bottom tab of a school courier is the 接单 tab.
		tab(main, 1);
		LinearLayout platforms = (LinearLayout) view(main, R.id.ll_platform);
		ListView list = main.findViewById(R.id.lv_order);
		EditText serial = main.findViewById(R.id.et_order_id), tail = main.findViewById(R.id.et_phone);
		waitFor(() -> platforms.getChildCount() == 5);

		// Each text filter is cleared before the next search so only the criterion under test
		// narrows it.
		tail.setText("42");
		assertFound(main, list, "XJS2024050042");
		tail.setText("");
		serial.setText("EL99033");
		assertFound(main, list, "XJS2024050043");
		serial.setText("");
		platforms.getChildAt(0).performClick();
		assertFound(main, list, "XJS2024050043");
		((CheckBox) main.findViewById(R.id.ck_is_collection)).setChecked(true);
		assertFound(main, list, "XJS2024050041");

		// Starting delivery sets status 30 on the server, moves the order into the cache's
		// delivery list and removes its row.
		rows(list).getView(0, null, list).findViewById(R.id.tv_start_deliver).performClick();
		waitFor(() -> "开始配送".equals(ShadowToast.getTextOfLatestToast()) && rows(list).getCount() == 0);
		assertEquals(30, order("50041").get("order_status").getAsInt());
		assertEquals(30, XJSCache.getXJSCache().get(XJSCache.Keys.delivery + "", "50041", false).getOrder_status());
	}

	/** C5: the three status tabs with their counts; 已完成 pages by 查看更多, and coming back to it shows the cached list. */
	@Test
	public void myOrdersByStatusWithPagingAndCache() {
		// Twelve copies of 50004 push 已完成 past one page: 10 rows first, 14 after 查看更多.
		copies("50004", 12, 50100);
		MainActivity main = login("13800000001");
		OrderListFragment f = orderList(main);
		ListView pending = view(main, R.id.xlistview_page_1), delivering = view(main, R.id.xlistview_page_2), done = view(main, R.id.xlistview_page_3);
		// Each status tab's badge shows the count of its list once loaded.
		waitFor(() -> rows(pending).getCount() == 1 && "1".equals(badge(f, 0)));
		assertEquals("50002", ((OrderInfo) rows(pending).getItem(0)).getOrder_id());
		pageTab(f, 1);
		waitFor(() -> rows(delivering).getCount() == 1 && "1".equals(badge(f, 1)));
		assertEquals("50003", XJSCache.getXJSCache().getOrderList(XJSCache.Keys.delivery + "").get(0).getOrder_id());

		pageTab(f, 2);
		waitFor(() -> rows(done).getCount() == 10 && "10".equals(badge(f, 2)));
		// In the wrapped adapter position 0 is the header and positions 1 to 10 the rows, so 11 is
		// the footer.
		View footer = ((HeaderViewListAdapter) done.getAdapter()).getView(11, null, done).findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitFor(() -> rows(done).getCount() == 14 && "14".equals(badge(f, 2)));
		// The footer hides once a page comes back short, here 4 rows against a page of 10.
		assertEquals(View.GONE, footer.getVisibility());

		synchronized (backend.store()) {
			// Removing a completed order on the server makes any reload visible as 13 rows instead
			// of 14.
			backend.store().table("orders").remove(order("50004"));
		}
		pageTab(f, 0);
		pageTab(f, 2);
		// Two seconds give a reload time to land; the count staying 14 shows the tab kept its
		// cached list.
		long until = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(14, rows(done).getCount());
	}

	/** C5: pulling 配送中 of two pages again drops an order finished elsewhere. */
	@Test
	public void refreshedDeliveringPagesDropAFinishedOrder() {
		// Eleven copies of 50003 make 12 delivering orders, more than one page of 10.
		copies("50003", 11, 50200);
		MainActivity main = login("13800000001");
		OrderListFragment f = orderList(main);
		XListView delivering = view(main, R.id.xlistview_page_2);
		pageTab(f, 1);
		waitFor(() -> rows(delivering).getCount() == 12);
		synchronized (backend.store()) {
			// Finishing one copy elsewhere; the pull must reload both pages and leave 11.
			order("50201").addProperty("order_status", 40);
		}
		delivering.autoPullRefresh();
		waitFor(() -> rows(delivering).getCount() == 11);
	}

	/** C6, C7 (订单列表): 配送 starts the pending order; 配送完成 on a COD order asks first, then finishes it, though the list reloaded meanwhile. */
	@Test
	public void startsThenFinishesDeliveryWithCashOnDelivery() {
		MainActivity main = login("13800000001");
		OrderListFragment f = orderList(main);
		ListView pending = view(main, R.id.xlistview_page_1), delivering = view(main, R.id.xlistview_page_2);
		waitFor(() -> rows(pending).getCount() == 1);
		rows(pending).getView(0, null, pending).findViewById(R.id.ll_pei).performClick();
		waitFor(() -> "配送已开始".equals(ShadowToast.getTextOfLatestToast()) && rows(pending).getCount() == 0);
		assertEquals(30, order("50002").get("order_status").getAsInt());
		assertEquals("50002", XJSCache.getXJSCache().getOrderList(XJSCache.Keys.delivery + "").get(0).getOrder_id());

		pageTab(f, 1);
		waitFor(() -> rows(delivering).getCount() == 2);
		// Row 1 is 50003, a cash-on-delivery order; its button opens a confirm dialog without
		// calling the server, so the status stays 30.
		rows(delivering).getView(1, null, delivering).findViewById(R.id.ll_pei).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(text(dialog, "是否已代收52.00元"));
		assertEquals(30, order("50003").get("order_status").getAsInt());
		synchronized (backend.store()) {
			order("50002").addProperty("order_status", 40); // finished elsewhere while the dialog is open
		}
		// Reloading while the dialog is open drops 50002 and shifts 50003 to row 0; the confirm
		// must still finish 50003.
		f.onRefresh();
		waitFor(() -> rows(delivering).getCount() == 1);
		dialog.findViewById(R.id.confirm).performClick();
		waitFor(() -> "配送已完成".equals(ShadowToast.getTextOfLatestToast()) && rows(delivering).getCount() == 0);
		assertEquals(40, order("50003").get("order_status").getAsInt());
		assertEquals(40, XJSCache.getXJSCache().get(XJSCache.Keys.completed + "", "50003", false).getOrder_status());
	}

	/** C6's error path: the order changed state elsewhere; the server's refusal is shown and the list reloads without it. */
	@Test
	public void startingAChangedOrderReloadsThePendingList() {
		MainActivity main = login("13800000001");
		orderList(main);
		ListView pending = view(main, R.id.xlistview_page_1);
		waitFor(() -> rows(pending).getCount() == 1);
		synchronized (backend.store()) {
			// Already delivering on the server, so the app's start request is refused.
			order("50002").addProperty("order_status", 30);
		}
		rows(pending).getView(0, null, pending).findViewById(R.id.ll_pei).performClick();
		waitFor(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()) && rows(pending).getCount() == 0);
		// The reloaded pending list is empty, so its hint shows the empty text.
		assertEquals("暂无订单", text(main.getWindow().getDecorView(), R.id.list_hint_1));
	}

	/** XJSCache: an order moves new → pending → delivering → completed only from the list its state belongs to; other2com cancels. */
	@Test
	public void cacheMovesOrdersBetweenLists() {
		XJSCache c = XJSCache.getXJSCache();
		// The cache is shared, so it is emptied first to keep lists from other tests out of the
		// checks.
		c.clearAll();
		c.saveData(XJSCache.Keys.new_order + "", Arrays.asList(info("1", 10), info("2", 10)));
		assertTrue(c.new2dai("1"));
		// pei2wan refuses order 1 while it is still in the pending list rather than the delivering
		// one.
		assertFalse(c.pei2wan("1"));
		assertTrue(c.dai2pei("1"));
		assertTrue(c.pei2wan("1"));
		// other2com moves order 2 from new_order to completed and gives it status 99.
		assertTrue(c.other2com("2"));
		assertEquals(40, c.get(XJSCache.Keys.completed + "", "1", false).getOrder_status());
		assertEquals(99, c.get(XJSCache.Keys.completed + "", "2", false).getOrder_status());
		assertTrue(c.getOrderList(XJSCache.Keys.new_order + "").isEmpty() && c.getOrderList(XJSCache.Keys.delivery + "").isEmpty());
		c.setList2List(XJSCache.Keys.completed + "", Arrays.asList(info("3", 40)));
		// setList2List appends: completed already holds orders 1 and 2, so order 3 lands at index
		// 2.
		assertEquals("3", c.getOrderList(XJSCache.Keys.completed + "").get(2).getOrder_id());
	}

	private MainActivity login(String phone) {
		// Builds MainActivity with TestSupport's logged-in intent and takes it through setup,
		// creating, starting and resuming it.
		return Robolectric.buildActivity(MainActivity.class, TestSupport.login(phone)).setup().get();
	}

	private JsonObject order(String id) {
		// The tests edit the returned object in place and rely on that changing the backend's row.
		return backend.store().find("orders", "order_id", id);
	}

	/** Adds n copies of the order, numbered firstId + 1 on. */
	private void copies(String id, int n, int firstId) {
		synchronized (backend.store()) {
			for (int i = 1; i <= n; i++) {
				// A deep copy keeps each new row's fields apart from the original and from each
				// other.
				JsonObject o = order(id).deepCopy();
				o.addProperty("order_id", "" + (firstId + i));
				backend.store().table("orders").add(o);
			}
		}
	}

	private static OrderInfo info(String id, int status) {
		// An OrderInfo carrying only the id and status, parsed by Gson the way server replies are.
		return new Gson().fromJson("{\"order_id\":\"" + id + "\",\"order_status\":" + status + "}", OrderInfo.class);
	}

	/** The city home's cards (the off-line order list the home puts in ll_Content once it has the courier's info). */
	static LinearLayout cards(MainActivity main) {
		// Both the outer and the inner container must exist, as the inner one appears only once
		// the home has loaded the courier's info.
		waitFor(() -> main.findViewById(R.id.ll_Content) != null && main.findViewById(R.id.ll_Content).findViewById(R.id.ll_content) != null);
		return (LinearLayout) main.findViewById(R.id.ll_Content).findViewById(R.id.ll_content);
	}

	/** Taps the bottom tab at index. */
	private static void tab(MainActivity main, int index) {
		((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
	}

	/** Opens the 订单列表 tab (the second tab of a city courier) and returns its fragment. */
	static OrderListFragment orderList(MainActivity main) {
		tab(main, 1);
		// The fragment is added after the tab click, so it is looked up by tag only once present.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("订单列表") != null);
		return (OrderListFragment) main.getSupportFragmentManager().findFragmentByTag("订单列表");
	}

	/** Taps the status tab at index of the order list. */
	static void pageTab(OrderListFragment f, int index) {
		((ViewGroup) f.getViewPagerIndicatorView().findViewById(R.id.indicator_tabs)).getChildAt(index).performClick();
	}

	private static String badge(OrderListFragment f, int index) {
		// Reads the badge text inside the status tab at index.
		return text(((ViewGroup) f.getViewPagerIndicatorView().findViewById(R.id.indicator_tabs)).getChildAt(index), R.id.indicator_tab_badge);
	}

	/** Searches on the 接单 tab and checks that just the order with this order_sn is found. */
	private static void assertFound(MainActivity main, ListView list, String sn) {
		// the screen appends a reply that comes after another page 1 (a late earlier load): search again then, as a user would
		for (int i = 0; ; i++) {
			main.findViewById(R.id.tv_search).performClick();
			try {
				waitFor(() -> rows(list) != null && rows(list).getCount() == 1
						&& text(rows(list).getView(0, null, list), R.id.tv_order_id).endsWith(sn));
				return;
			} catch (AssertionError e) {
				// Only a second failed wait is rethrown; the first leads to one more search.
				if (i == 1) {
					throw e;
				}
			}
		}
	}

	/** The list's own adapter (without XListView's header and footer), or null before it has one. */
	static Adapter rows(ListView list) {
		// XListView wraps the list's adapter for its header and footer; unwrapping gives positions
		// that match the orders.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(MainActivity main, int id) {
		// Views inside fragments appear after loading, so this waits until the id resolves.
		waitFor(() -> main.findViewById(id) != null);
		return (T) main.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first TextView under root whose text starts with the given text, or null. */
	private static TextView text(View root, String start) {
		// A depth-first search: root is tested before its children, and children are visited in
		// order.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = text(((ViewGroup) root).getChildAt(i), start);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
