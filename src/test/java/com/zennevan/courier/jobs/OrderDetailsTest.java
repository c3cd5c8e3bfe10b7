/*
 * Exercises the order details screen and the refusal screen, each test against its own freshly
 * started backend. Most tests go through details(), which logs a courier in, turns the stored
 * order row into an OrderInfo extra and waits until the order number shows. Two tests build their
 * intents themselves, so that they can change the store after reading the order or open the
 * refusal screen directly. Outcomes are checked in three places: the views, the latest toast, and
 * the order row in the backend store. GeocodingService replaces Geocoder for the address-saving
 * test so its coordinates are fixed.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.OrderCancleActivity;
import com.zennevan.courier.activities.OrderDetailsActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.pojo.OrderInfo;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** C8 order details and calls, C9 missing delivery info of a platform order, C10 a refused delivery. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

	private Backend backend;

	@After
	public void stop() throws Exception {
		TestSupport.stop(backend);
	}

	@Test
	public void detailsShowTheTrackingAndCallTheShopAndTheReceiver() throws Exception {
		// Courier 13800000001's order 50003 is an order whose finish section stays hidden and
		// which has both a shop and a receiver phone.
		OrderDetailsActivity d = details("13800000001", "50003").get();
		assertEquals("配送员：张明", text(d, R.id.tv_track_courier_name_));
		assertEquals(View.GONE, d.findViewById(R.id.ll_order_finish).getVisibility());
		// Each phone icon starts an ACTION_CALL intent, which assertCall takes and checks right
		// after its click.
		d.findViewById(R.id.img_shop_phone).performClick();
		assertCall(d, "tel:02088880003");
		d.findViewById(R.id.img_receiver_phone).performClick();
		assertCall(d, "tel:13900000003");
	}

	/**
	 * Android's geocoding service: answers a name with one place. (Robolectric's ShadowGeocoder keeps its answer
	 * per Geocoder, and the GeoCoder stand-in makes its own for each lookup, out of a test's reach.)
	 */
	@Implements(Geocoder.class)
	public static class GeocodingService {
		/**
		 * Reporting the service as present keeps the app from treating geocoding as unavailable.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the name and max and answers at once, on the caller's thread, with a single
		 * Address at 23.134, 113.330.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			Address place = new Address(Locale.CHINA);
			place.setLatitude(23.134);
			place.setLongitude(113.330);
			listener.onGeocode(Collections.singletonList(place));
		}
	}

	@Test
	@Config(shadows = GeocodingService.class)
	public void platformOrderGetsTheReceiversAddressAndPhone() throws Exception {
		// Order 50022 belongs to the second courier and lacks delivery details, so the input form
		// is shown.
		OrderDetailsActivity d = details("13800000002", "50022").get();
		assertEquals(View.VISIBLE, d.findViewById(R.id.input_layout).getVisibility());
		((EditText) d.findViewById(R.id.order_address)).setText("天河路300号");
		((EditText) d.findViewById(R.id.order_phone)).setText("13900000099");
		// Saving geocodes the typed address through GeocodingService and writes the order. The
		// form is hidden only on success.
		d.findViewById(R.id.on_save_btn).performClick();
		waitFor(() -> d.findViewById(R.id.input_layout).getVisibility() == View.GONE);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("收货人电话：13900000099", text(d, R.id.tv_receiver_phone));
		JsonObject o = backend.store().find("orders", "order_id", "50022");
		assertEquals("天河路300号", Backend.str(o, "address"));
		assertEquals("13900000099", Backend.str(o, "receive_phone"));
		// The 0.02-degree tolerance leaves room for converting the geocoder's 23.134, 113.330 into
		// the stored coordinates.
		assertEquals(23.134, o.get("latitude").getAsDouble(), 0.02); // in BD-09
		assertEquals(113.330, o.get("longitude").getAsDouble(), 0.02);
	}

	/** The form wants an address and a phone; "无" is no number to call. */
	@Test
	public void saveNeedsAddressAndPhoneAndNoCallWithoutANumber() throws Exception {
		// Order 50022 starts with receive_phone "无", as the last assertion confirms.
		OrderDetailsActivity d = details("13800000002", "50022").get();
		d.findViewById(R.id.img_receiver_phone).performClick();
		// With "无" as the number, tapping the phone icon starts no activity at all.
		assertNull(shadowOf(d).getNextStartedActivity());
		// The address is checked before the phone, so an empty form reports the address first, and
		// the phone message only appears once an address is filled in.
		d.findViewById(R.id.on_save_btn).performClick();
		assertEquals("请输入送货地址", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.order_address)).setText("天河路300号");
		d.findViewById(R.id.on_save_btn).performClick();
		assertEquals("请输入收货人电话", ShadowToast.getTextOfLatestToast());
		// Both refused saves left the stored order untouched.
		assertEquals("无", Backend.str(backend.store().find("orders", "order_id", "50022"), "receive_phone"));
	}

	/** C8: details that could not be had (the order is no longer this courier's): the route buttons open nothing. */
	@Test
	public void routeButtonsWithoutTheDetailsOpenNothing() throws Exception {
		// Builds the intent itself so that the order can be reassigned after the OrderInfo extra
		// has been made from it.
		backend = TestSupport.start();
		TestSupport.login("13800000001");
		JsonObject o = backend.store().find("orders", "order_id", "50003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("orderInfo", new Gson().fromJson(o, OrderInfo.class));
		// The extra still holds a complete order for courier 1001, but the stored row now belongs
		// to 1005, so the details request answers 订单不存在.
		o.addProperty("courier_id", "1005");
		OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Details were never loaded, so neither route button has a place to open, and nothing
		// starts.
		d.findViewById(R.id.img_instance_to_shop).performClick();
		d.findViewById(R.id.img_instance_to_receiver).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void refusedDeliveryIsReportedWithAReasonFromTheList() throws Exception {
		// The controller is kept so that the screen can later be paused and resumed to reload.
		ActivityController<OrderDetailsActivity> dc = details("13800000001", "50003");
		OrderDetailsActivity d = dc.get();
		d.findViewById(R.id.tv_start_send).performClick();
		// The intent the details screen started serves twice: it builds the refusal screen, and
		// later it carries that screen's result back.
		Intent toCancel = TestSupport.next(d);
		OrderCancleActivity c = Robolectric.buildActivity(OrderCancleActivity.class, toCancel).setup().get();
		ListView reasons = (ListView) c.findViewById(R.id.listview);
		// The reasons load asynchronously, and three are expected.
		waitFor(() -> reasons.getAdapter().getCount() == 3);
		// ShadowListView.populateItems makes the list create its child views. Without it,
		// getChildAt would return null.
		shadowOf(reasons).populateItems();
		// The second reason is the one reported at the end as 联系不上客户.
		reasons.getChildAt(1).performClick();
		c.findViewById(R.id.cancle_btn).performClick();
		waitFor(c::isFinishing);
		assertEquals("操作已成功", ShadowToast.getTextOfLatestToast());
		// A refused delivery leaves the order with order_status 99.
		assertEquals(99, backend.store().find("orders", "order_id", "50003").get("order_status").getAsInt());

		// Hands the refusal screen's result code to the details screen as onActivityResult would.
		shadowOf(d).receiveResult(toCancel, shadowOf(c).getResultCode(), null);
		// Pausing and resuming makes the details screen reload. It then shows the cancel section
		// and hides the start-delivery button.
		dc.pause().resume();
		waitFor(() -> d.findViewById(R.id.ll_order_cancel).getVisibility() == View.VISIBLE);
		assertEquals("取消原因：联系不上客户", text(d, R.id.tv_track_cancel_reason));
		assertEquals(View.GONE, d.findViewById(R.id.tv_start_send).getVisibility());
	}

	@Test
	public void refusalWantsAReason() throws Exception {
		// Opens the refusal screen directly; its extra key is "info", not the "orderInfo" used by
		// the details screen.
		backend = TestSupport.start();
		TestSupport.login("13800000001");
		OrderInfo info = new Gson().fromJson(backend.store().find("orders", "order_id", "50003"), OrderInfo.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCancleActivity.class).putExtra("info", info);
		OrderCancleActivity c = Robolectric.buildActivity(OrderCancleActivity.class, intent).setup().get();
		waitFor(() -> ((ListView) c.findViewById(R.id.listview)).getAdapter().getCount() == 3);
		// With no reason picked and none typed, the refusal is rejected with a toast.
		c.findViewById(R.id.cancle_btn).performClick();
		assertEquals("请选择或添加拒收理由", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.cancle_reason)).setText("客户改约明天");
		// A typed reason alone is enough, and it is stored as the order's cancel_type_title.
		c.findViewById(R.id.cancle_btn).performClick();
		waitFor(c::isFinishing);
		assertEquals("客户改约明天", Backend.str(backend.store().find("orders", "order_id", "50003"), "cancel_type_title"));
	}

	/** Logs the courier in and opens the order's details as its row in the order list does; waits for them. */
	private ActivityController<OrderDetailsActivity> details(String phone, String orderId) throws Exception {
		// Starts a backend on every call, so a test using details() must not start one of its own.
		backend = TestSupport.start();
		TestSupport.login(phone);
		JsonObject o = backend.store().find("orders", "order_id", orderId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("orderInfo", new Gson().fromJson(o, OrderInfo.class));
		ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
		// The screen counts as loaded once tv_order_no reads "订单号：" followed by the order's
		// order_sn.
		waitFor(() -> text(c.get(), R.id.tv_order_no).equals("订单号：" + Backend.str(o, "order_sn")));
		return c;
	}

	/**
	 * getNextStartedActivity consumes the intent, so each assertCall checks only the call started
	 * by the click just before it.
	 */
	private static void assertCall(Activity a, String tel) {
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(tel, call.getDataString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
