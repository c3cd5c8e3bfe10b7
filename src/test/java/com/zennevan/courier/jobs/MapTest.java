/*
 * Robolectric tests of the order map and the walking-route screen, run against TestSupport's
 * backend. Before each test, courier 13800000001 is logged in and the device is placed at 23.13,
 * 113.27 through LocationTest.locate, so XJSApp holds a position. openMap adds a copy of order
 * 50003 with zero coordinates, giving two delivering orders: one with a marker and one listed as
 * an exception. tapOrder centres the map on 50003's point and taps its pin. assertRoute checks the
 * intent each control sends to RoutePlanActivity, and assertRow checks the controls' rows. The
 * list and row helpers come from XjsOrdersTest and FdmTest.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.BaiDuGuideMapActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.OrderDetailsActivity;
import com.zennevan.courier.activities.OrderMapActivity;
import com.zennevan.courier.activities.PlatformOrderActivity;
import com.zennevan.courier.activities.RoutePlanActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.SharedValueUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C11 delivering orders on the map (markers, orders without coordinates, detail popup, navigation, 送达完成), C12 walking route from each place. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private Backend backend;
	private Intent home;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		backend = TestSupport.start();
		home = TestSupport.login("13800000001");
		LocationTest.locate(23.13, 113.27);
	}

	@After
	public void stop() throws Exception {
		TestSupport.stop(backend);
	}

	/** The courier's 配送中 tab, here with a delivering order lacking coordinates, and its tv_map. */
	private OrderMapActivity openMap() {
		// The store is locked while the copy is added, and deepCopy keeps edits off 50003's own
		// row; the new order 59999 has "0" for both coordinates.
		synchronized (backend.store()) {
			JsonObject none = backend.store().find("orders", "order_id", "50003").deepCopy();
			none.addProperty("order_id", "59999");
			none.addProperty("latitude", "0");
			none.addProperty("longitude", "0");
			backend.store().table("orders").add(none);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Page tab 1 is the delivering list; it must show both 50003 and 59999 before the map is
		// opened.
		XjsOrdersTest.pageTab(XjsOrdersTest.orderList(main), 1);
		ListView delivering = XjsOrdersTest.view(main, R.id.xlistview_page_2);
		waitFor(() -> XjsOrdersTest.rows(delivering).getCount() == 2);
		main.findViewById(R.id.tv_map).performClick();
		return TestSupport.open(main, OrderMapActivity.class);
	}

	/** Moves the map to the delivering order's point (23.150, 113.295) and taps its marker there; returns the latest popup. */
	private PopupWindow tapOrder(Activity screen) {
		// Centring the map on the point puts the pin at the view's centre, so the tap position
		// does not depend on the map's size.
		MapView map = (MapView) screen.findViewById(R.id.bmapView);
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(23.150, 113.295)));
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 4; // the pin stands above its point
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Returns the latest popup even when the tap opened none, which lets a later tap be
		// compared with an earlier popup.
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void deliveringOrdersOnTheMapAndNavigation() {
		OrderMapActivity screen = openMap();
		TextView exception = (TextView) screen.findViewById(R.id.tv_order_exception);
		// The exception count is 1, for 59999 with its zero coordinates, and the exception popup
		// lists that single order.
		assertEquals("异常订单(1)", exception.getText().toString());
		exception.performClick();
		assertEquals(1, ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_map)).getCount());

		View detail = tapOrder(screen).getContentView();
		assertEquals("配送地址：环市路120号", ((TextView) detail.findViewById(R.id.order_address)).getText().toString());
		// The navigation button is taken from the popup of a fresh tap, then the guide screen is
		// opened from it.
		tapOrder(screen).getContentView().findViewById(R.id.tv_nav).performClick();
		BaiDuGuideMapActivity guide = TestSupport.open(screen, BaiDuGuideMapActivity.class);
		ViewGroup page = (ViewGroup) guide.findViewById(R.id.tv_top_back).getParent();
		// The route text is split on newlines; entries 1 and 2 hold the start, 4 and 5 the end,
		// each after a three-character label.
		String[] route = ((TextView) page.getChildAt(1)).getText().toString().split("\n");
		// the ends go to the navigator in GCJ-02: BD-09 less Baidu's offset; from my position to the order's point
		assertEquals(XJSApp.longitude - 0.0065, Double.parseDouble(route[1].substring(3)), 5e-4);
		assertEquals(XJSApp.latitude - 0.006, Double.parseDouble(route[2].substring(3)), 5e-4);
		// For the order's point 23.150, 113.295 that gives 113.2885 and 23.144, compared within
		// 5e-4.
		assertEquals(113.295 - 0.0065, Double.parseDouble(route[4].substring(3)), 5e-4);
		assertEquals(23.150 - 0.006, Double.parseDouble(route[5].substring(3)), 5e-4);

		PopupWindow shown = tapOrder(screen);
		shown.getContentView().findViewById(R.id.tv_finish).performClick(); // a collected order asks first
		// The finish tap alone leaves the status at 30; only confirming the dialog moves it to 40.
		assertEquals(30, backend.store().find("orders", "order_id", "50003").get("order_status").getAsInt());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> "配送已完成".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(shown, tapOrder(screen)); // its marker is gone: the tap opens nothing
		assertEquals(40, backend.store().find("orders", "order_id", "50003").get("order_status").getAsInt());
	}

	@Test
	public void walkingRouteFromTheMapAndZeroCoordinates() {
		OrderMapActivity screen = openMap();
		tapOrder(screen).getContentView().findViewById(R.id.tv_detail).performClick();
		Intent intent = TestSupport.next(screen);
		assertEquals(23.150, intent.getDoubleExtra("latitude_end", 0), 1e-9);
		// Counting toasts first shows that a route with valid ends raises no new toast.
		int toasts = ShadowToast.shownToastCount();
		// The screen is set up and then given window focus before the looper is drained.
		RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());

		// This intent carries end coordinates only, no start, and ends in the not-found toast.
		Robolectric.buildActivity(RoutePlanActivity.class, new Intent(app, RoutePlanActivity.class).putExtra("latitude_end", 23.15)
				.putExtra("longitude_end", 113.29)).setup().windowFocusChanged(true);
		assertEquals("抱歉，未找到结果，地理坐标错误", ShadowToast.getTextOfLatestToast());
	}

	/** C12 from the other places that open it: each control starts the route between its own two points. */
	@Test
	public void walkingRouteFromEachPlace() {
		// My position is taken once, since every control that starts from me must pass it
		// unchanged.
		double lat = XJSApp.latitude, lng = XJSApp.longitude;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		LinearLayout cards = XjsOrdersTest.cards(main);
		waitFor(() -> cards.getChildCount() == 2);
		// On the main screen's card, tv_send routes me to the shop at 23.135, 113.290 and
		// tv_receive routes the shop to the receiver at 23.140, 113.300.
		assertRoute(main, cards.getChildAt(0).findViewById(R.id.tv_send), lat, lng, 23.135, 113.290); // me → shop
		assertRoute(main, cards.getChildAt(0).findViewById(R.id.tv_receive), 23.135, 113.290, 23.140, 113.300);
		assertRow(cards.getChildAt(0).findViewById(R.id.tv_send), R.id.tv_send_from, R.id.tv_instance_receive); // 距我
		assertRow(cards.getChildAt(0).findViewById(R.id.tv_receive), R.id.tv_send_to, R.id.tv_instance_send); // 距店

		OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class)
				.putExtra("orderInfo", new Gson().fromJson(backend.store().find("orders", "order_id", "50003"), OrderInfo.class))).setup().get();
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_order_no)).getText().toString().endsWith("XJS2024050003"));
		// Both detail buttons start from my position: to the shop at 23.142, 113.285 and to the
		// receiver at 23.150, 113.295, the same point the map uses.
		assertRoute(d, d.findViewById(R.id.img_instance_to_shop), lat, lng, 23.142, 113.285);
		assertRoute(d, d.findViewById(R.id.img_instance_to_receiver), lat, lng, 23.150, 113.295);

		// The saved platform id and name choose the order pool; searching 天河路 finds one order,
		// whose row is child 1 of the list.
		SharedValueUtil.saveSharedString(app, "currentPlatformID_", "5");
		SharedValueUtil.saveSharedString(app, "currentPlatformName_", "一米鲜");
		PlatformOrderActivity pool = Robolectric.buildActivity(PlatformOrderActivity.class).setup().get();
		((EditText) pool.findViewById(R.id.et_receiver_address)).setText("天河路");
		pool.findViewById(R.id.tv_search).performClick();
		waitFor(() -> ((TextView) pool.findViewById(R.id.tv_search_result)).getText().toString().equals("搜索出1单"));
		ListView rows = (ListView) pool.findViewById(R.id.lv_platform);
		shadowOf(rows).populateItems();
		// Here the controls are the other way round from the card: tv_send routes shop to receiver
		// and tv_receive routes me to the shop.
		assertRoute(pool, rows.getChildAt(1).findViewById(R.id.tv_send), 23.132, 113.320, 23.134, 113.330); // shop → receiver
		assertRoute(pool, rows.getChildAt(1).findViewById(R.id.tv_receive), lat, lng, 23.132, 113.320);
		assertRow(rows.getChildAt(1).findViewById(R.id.tv_receive), R.id.tv_send_from, R.id.tv_instance_send); // me → shop
		assertRow(rows.getChildAt(1).findViewById(R.id.tv_send), R.id.tv_send_to, R.id.tv_instance_receive);

		// The stored value 2 under "feidaomen" is set before logging in 13800000004; that
		// courier's row is found by its address.
		SharedValueUtil.putLong(app, "feidaomen", 2);
		MainActivity fdm = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000004")).setup().get();
		View row = FdmTest.row(fdm, "越秀南路5号");
		assertRoute(fdm, row.findViewById(R.id.tv_send), lat, lng, 23.125, 113.270); // me → sender
		assertRoute(fdm, row.findViewById(R.id.tv_receive), 23.125, 113.270, 23.120, 113.265);
	}

	/** The control's row holds the address and the distance of the route it opens. */
	private static void assertRow(View control, int address, int distance) {
		View row = (View) control.getParent();
		assertNotNull(row.findViewById(address));
		assertNotNull(row.findViewById(distance));
	}

	/**
	 * ends are given as start latitude, start longitude, end latitude, end longitude. A missing
	 * extra reads as -1 and fails, and the 1e-9 tolerance means the coordinates reach
	 * RoutePlanActivity unconverted, unlike the navigator's.
	 */
	private static void assertRoute(Activity from, View control, double... ends) {
		control.performClick();
		Intent route = TestSupport.next(from);
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		String[] keys = { Contast.MAP_LATITUDE_START, Contast.MAP_LONGITUDE_START, Contast.MAP_LATITUDE_END, Contast.MAP_LONGITUDE_END };
		for (int i = 0; i < 4; i++) {
			assertEquals(keys[i], ends[i], route.getDoubleExtra(keys[i], -1), 1e-9);
		}
	}
}
