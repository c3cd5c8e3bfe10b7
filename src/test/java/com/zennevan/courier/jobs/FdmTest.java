package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.next;
import static com.zennevan.courier.TestSupport.open;
import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import com.zennevan.courier.util.SharedValueUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, the 飞到门 partner platform: D1-D9 and G5, as the branch manager (13800000003) or a courier (13800000004). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = OpenedCamera.class)
public class FdmTest {

	private Backend backend;

	/** Logs in and opens the main screen in FDM mode (the "feidaomen" preference the mode switch stores). */
	private MainActivity fdmMain(String phone) throws Exception {
		backend = TestSupport.start();
		Intent intent = TestSupport.login(phone);
		SharedValueUtil.putLong(RuntimeEnvironment.getApplication(), "feidaomen", 2);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The courier's 订单列表 tab, on its 待取件 / 配送中 / 已完成 page (0, 1, 2). */
	private MainActivity myOrders(int page) throws Exception {
		MainActivity main = fdmMain("13800000004");
		((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		int[] tabs = { R.id.tv_tab_tobe, R.id.tv_tab_distribution, R.id.tv_tab_completed };
		waitFor(() -> main.findViewById(tabs[page]) != null);
		main.findViewById(tabs[page]).performClick();
		return main;
	}

	private JsonObject leg(String orderBranchId) {
		return backend.store().find("fdm_orders", "order_branch_id", orderBranchId);
	}

	private void waitStage(String orderBranchId, String stage) {
		waitFor(() -> stage.equals(Backend.str(leg(orderBranchId), "stage")));
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown list row (a child of a ListView) holding the text, on the screen's window. */
	static View row(Activity a, String text) {
		View[] found = new View[1];
		waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), text, null)) != null);
		return found[0];
	}

	/** The view in the dialog showing now holding the text. */
	private static View inDialog(String text) {
		View[] found = new View[1];
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& (found[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, null)) != null);
		return found[0];
	}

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
		row(main, address).findViewById(R.id.fdm_start_song).performClick();
		inDialog(cash);
		dialog().findViewById(R.id.xu_shou_sure).performClick();
		waitFor(() -> dialog().findViewById(R.id.password_text) != null);
		((EditText) dialog().findViewById(R.id.password_text)).setText(password);
		dialog().findViewById(R.id.jiaojie_sure).performClick();
	}

	private static Dialog dialog() {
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
		waitFor(() -> text(row, R.id.tv_last_time).matches("\\d\\d:\\d\\d"));
		row.findViewById(R.id.tv_accept).performClick();
		waitToast("接单成功");
		assertEquals("1", Backend.str(leg("90006"), "is_confim_order"));
		assertEquals(null, find(main.getWindow().getDecorView(), "越秀南路5号", null));

		// the other seeded courier (13800000008), given an order as the manager's distribution does, and one with no pickup time
		leg("90002").addProperty("stage", "to_deliver");
		leg("90002").addProperty("courier_id", "1008");
		JsonObject untimed = leg("90002").deepCopy();
		untimed.addProperty("order_branch_id", "90010");
		untimed.addProperty("order_id", "80010");
		untimed.addProperty("sender_addr", "人民北路7号");
		untimed.addProperty("take_items_time", "");
		backend.store().table("fdm_orders").add(untimed);
		MainActivity his = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000008")).setup().get();
		row(his, "农林下路3号").findViewById(R.id.tv_accept).performClick();
		waitFor(() -> "1".equals(Backend.str(leg("90002"), "is_confim_order")));
		waitFor(() -> find(his.getWindow().getDecorView(), "农林下路3号", null) == null);
		assertEquals("", text(row(his, "人民北路7号"), R.id.tv_get_time)); // not the accepted order's time, in its reused row
	}

	/** D1: refusing hands the order back to the branch to distribute; the manager's cancel takes a new one off. */
	@Test
	public void refusedOrderGoesBackToTheBranch() throws Exception {
		MainActivity main = fdmMain("13800000004");
		row(main, "越秀南路5号").findViewById(R.id.img_cancel).performClick();
		waitToast("拒单成功");
		assertEquals("wait_distribute", Backend.str(leg("90006"), "stage"));
		assertEquals("", Backend.str(leg("90006"), "courier_id"));
	}

	/** D2: the manager gives a waiting order to a courier picked from the pinyin-sorted list with its letter bar. */
	@Test
	public void managerDistributesAnOrder() throws Exception {
		MainActivity main = fdmMain("13800000003");
		row(main, "农林下路3号").findViewById(R.id.tv_accept).performClick();
		CourierActivity couriers = open(main, CourierActivity.class);
		ListView list = (ListView) couriers.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() == 5);
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			SortModel m = (SortModel) list.getItemAtPosition(i);
			names.append(m.getSortLetters()).append(m.getCourier_name());
		}
		assertEquals("S孙浩W王强Z赵磊", names.toString());
		View bar = couriers.findViewById(R.id.sidrbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 25.5f / 27, 0));
		assertEquals("赵磊", ((SortModel) list.getItemAtPosition(list.getSelectedItemPosition())).getCourier_name());

		row(couriers, "赵磊").performClick();
		inDialog("确定分配给赵磊吗？");
		dialog().findViewById(R.id.confirm).performClick();
		waitFor(couriers::isFinishing);
		assertEquals("to_deliver", Backend.str(leg("90002"), "stage"));
		assertEquals("1004", Backend.str(leg("90002"), "courier_id"));
	}

	/** D2: 已分配 offers 重新分配 only while the courier has not accepted; it opens the courier list again. */
	@Test
	public void redistributionOnlyBeforeTheCourierAccepts() throws Exception {
		MainActivity main = fdmMain("13800000003");
		row(main, "待分配");
		find(main.getWindow().getDecorView(), "已分配", null).performClick();
		View open = row(main, "越秀南路5号"), accepted = row(main, "北京路20号");
		assertEquals(View.GONE, accepted.findViewById(R.id.tv_accept).getVisibility());
		assertEquals("重新分配", text(open, R.id.tv_accept));
		open.findViewById(R.id.tv_accept).performClick();
		assertEquals("90006", next(main).getStringExtra("order_branch_id"));
	}

	/** D3: the three lists with their counts on the tabs; a later page is appended. */
	@Test
	public void myOrdersListsWithCountsAndPages() throws Exception {
		MainActivity main = myOrders(2);
		for (int i = 0; i < 10; i++) {
			JsonObject copy = leg("90005").deepCopy();
			copy.addProperty("order_branch_id", "9100" + i);
			backend.store().table("fdm_orders").add(copy);
		}
		main.findViewById(R.id.tv_tab_tobe).performClick();
		main.findViewById(R.id.tv_tab_completed).performClick();
		waitFor(() -> "已完成(11)".equals(text(main.getWindow().getDecorView(), R.id.tv_tab_completed)));
		assertEquals("待取件(3)", text(main.getWindow().getDecorView(), R.id.tv_tab_tobe));
		assertEquals("配送中(1)", text(main.getWindow().getDecorView(), R.id.tv_tab_distribution));
		ListView done = (ListView) row(main, "江南大道100号").getParent();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) done.getAdapter();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 10);
		done.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 11);
	}

	/** D4: a relay order picked up with the sender's password and delivered by the courier himself. */
	@Test
	public void pickUpARelayOrderToDeliverMyself() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "环市东路60号").findViewById(R.id.fdm_start_song).performClick();
		inDialog("").findViewById(R.id.me_song).performClick();
		((EditText) dialog().findViewById(R.id.password_text)).setText(Backend.str(leg("90008"), "pickup_password"));
		dialog().findViewById(R.id.jiaojie_sure).performClick();
		waitStage("90008", "delivering");
		assertEquals("20", Backend.str(leg("90008"), "dispatch_type"));
		waitFor(() -> "待取件(2)".equals(text(main.getWindow().getDecorView(), R.id.tv_tab_tobe)));
	}

	/** D4: the cash to collect is shown first; a password of other than 6 digits is refused and nothing is sent. */
	@Test
	public void shortPickupPasswordIsRefused() throws Exception {
		MainActivity main = myOrders(0);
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
		assertEquals(1, scan.getIntExtra("tag", 0));
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();

		Intent show = new Intent(RuntimeEnvironment.getApplication(), FDMOrderInfo2Activity.class).putExtra("order_id", "80003");
		ImageView qr = (ImageView) Robolectric.buildActivity(FDMOrderInfo2Activity.class, show).setup().get().findViewById(R.id.img_qr);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback shown : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			shown.surfaceCreated(preview.getHolder());
		}
		Camera camera = OpenedCamera.last;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(code.getWidth(), code.getHeight());
		camera.setParameters(parameters);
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
		assertEquals("completed", Backend.str(leg("90009"), "stage"));
	}

	/** D7: delivery is confirmed with the receiver's 6-digit code. */
	@Test
	public void confirmDeliveryWithTheReceiversCode() throws Exception {
		MainActivity main = myOrders(1);
		startWithPassword(main, "东山口1号", "需收现金", Backend.str(leg("90004"), "receive_password"));
		waitStage("90004", "completed");
	}

	/** D7: a wrong receiver's code is refused by the backend and the order stays out for delivery. */
	@Test
	public void wrongReceiveCodeIsRefused() throws Exception {
		MainActivity main = myOrders(1);
		startWithPassword(main, "东山口1号", "需收现金", "000000");
		waitToast("订单操作失败");
		assertEquals("delivering", Backend.str(leg("90004"), "stage"));
	}

	/** D8: the row's phone icon lists the order's contacts from the backend; tapping one calls it. */
	@Test
	public void callAnOrderContact() throws Exception {
		MainActivity main = myOrders(0);
		row(main, "北京路20号").findViewById(R.id.phone_to_courier).performClick();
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
		waitFor(() -> "订单编号:FDM2024080007".equals(text(info.getWindow().getDecorView(), R.id.fdm_order_id)));
		assertEquals("寄件人：冯先生", text(info.getWindow().getDecorView(), R.id.fdm_order_send));
		info.findViewById(R.id.fdm_info_reci_phone_img).performClick();
		assertEquals("tel:13700000014", next(info).getDataString());
		info.findViewById(R.id.fdm_info_send_mima).performClick();
		waitToast("寄件密码发送成功");
		assertTrue(leg("90007").has("pickup_password_sent"));
		ImageView qr = (ImageView) info.findViewById(R.id.fdm_order_erweima);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		qr.performClick();
		assertEquals("80007", open(info, FDMOrderInfo2Activity.class).getIntent().getStringExtra("order_id"));
	}

	/** G5: a received FDM notification refreshes the FDM home; opening one goes to main or to FdmMessageDetail. */
	@Test
	public void fdmNotifications() throws Exception {
		MainActivity main = fdmMain("13800000004");
		row(main, "越秀南路5号");
		waitFor(() -> main.findViewById(R.id.tv_open_job).getTag() != null); // the courier's info is in: the next push refreshes
		JsonObject order = leg("90002");
		order.addProperty("stage", "to_deliver");
		order.addProperty("courier_id", "1004");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		row(main, "农林下路3号");

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"title\":\"新订单\",\"content\":\"有新订单\",\"data\":{\"sub_action\":\"distribute_new_order\"}}");
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"title\":\"网点通知\",\"content\":\"明日暂停收件\",\"data\":{\"sub_action\":\"notice\"}}");
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FdmMessageDetail shown = Robolectric.buildActivity(FdmMessageDetail.class, detail).setup().get();
		assertEquals("明日暂停收件", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("网点通知", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
	}

	private static void push(String action, String message) {
		Intent push = new Intent(action).addCategory("com.zennevan.courier").setPackage("com.zennevan.courier");
		if (message != null) {
			JsonObject extra = new JsonObject();
			extra.addProperty("msg", message);
			push.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
		}
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
