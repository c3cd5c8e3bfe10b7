package com.zennevan.courier.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.BaiDuGuideMapActivity;
import com.zennevan.courier.activities.OrderMapActivity;
import com.zennevan.courier.activities.RoutePlanActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.OrderInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C11 delivering orders on the map (markers, orders without coordinates, detail popup, navigation), C12 walking route. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private Backend backend;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		backend = TestSupport.start();
		TestSupport.login("13800000001");
		LocationTest.locate(23.13, 113.27);
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** What OrderListFragment's tv_map hands over: the courier's delivering orders, here with one lacking coordinates. */
	private OrderMapActivity openMap() {
		ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
		for (JsonObject o : backend.store().table("orders")) {
			if ("1001".equals(o.get("courier_id").getAsString()) && o.get("order_status").getAsInt() == 30) {
				orders.add(new Gson().fromJson(o, OrderInfo.class));
				JsonObject none = o.deepCopy();
				none.addProperty("order_id", "59999");
				none.addProperty("latitude", "0");
				none.addProperty("longitude", "0");
				orders.add(new Gson().fromJson(none, OrderInfo.class));
			}
		}
		return Robolectric.buildActivity(OrderMapActivity.class,
				new Intent(app, OrderMapActivity.class).putExtra("orders", orders)).setup().get();
	}

	private View tapFirstMarker(BaiduMap map) {
		map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	@Test
	public void deliveringOrdersOnTheMapAndNavigation() {
		OrderMapActivity screen = openMap();
		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, map.getMarkers().size());
		TextView exception = (TextView) screen.findViewById(R.id.tv_order_exception);
		assertEquals("异常订单(1)", exception.getText().toString());
		exception.performClick();
		assertEquals(1, ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_map)).getCount());

		View detail = tapFirstMarker(map);
		assertEquals("配送地址：环市路120号", ((TextView) detail.findViewById(R.id.order_address)).getText().toString());
		detail.findViewById(R.id.tv_finish).performClick(); // a collected order asks first
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		tapFirstMarker(map).findViewById(R.id.tv_nav).performClick();
		BaiDuGuideMapActivity guide = TestSupport.open(screen, BaiDuGuideMapActivity.class);
		String[] route = ((TextView) guide.findViewById(R.id.tv_route)).getText().toString().split("\n");
		// the start goes to the navigator in GCJ-02: the app's BD-09 position less Baidu's offset
		assertEquals(XJSApp.longitude - 0.0065, Double.parseDouble(route[1].substring(3)), 5e-4);
		assertEquals(XJSApp.latitude - 0.006, Double.parseDouble(route[2].substring(3)), 5e-4);
	}

	@Test
	public void walkingRouteFromTheMapAndZeroCoordinates() {
		OrderMapActivity screen = openMap();
		tapFirstMarker(((MapView) screen.findViewById(R.id.bmapView)).getMap()).findViewById(R.id.tv_detail).performClick();
		Intent intent = TestSupport.next(screen);
		assertEquals(23.150, intent.getDoubleExtra("latitude_end", 0), 1e-9);
		int toasts = ShadowToast.shownToastCount();
		RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((MapView) route.findViewById(R.id.map)).getMap().getMarkers().size()); // the route's two ends
		assertEquals(toasts, ShadowToast.shownToastCount());

		Robolectric.buildActivity(RoutePlanActivity.class, new Intent(app, RoutePlanActivity.class).putExtra("latitude_end", 23.15)
				.putExtra("longitude_end", 113.29)).setup().windowFocusChanged(true);
		assertEquals("抱歉，未找到结果，地理坐标错误", ShadowToast.getTextOfLatestToast());
	}
}
