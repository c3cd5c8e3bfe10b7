/*
 * Covers the courier's personal centre: profile and per-day stats with day navigation, clock-in
 * with a camera photo and a location including its failure and GPS-check paths, re-upload of a
 * leftover photo, feedback, and the help and about screens. The class-wide FrontCamera shadow
 * makes takePicture yield a real JPEG. Most tests enter through personalCenter(), and clock-in
 * tests then use signScreen. signScreen registers a front camera, sets a network fix, opens
 * UserSignActivity and drives the preview surface callbacks that Robolectric never fires itself.
 * Results are read from the views, the toasts, the backend's "orders", "clocks" and "feedback"
 * tables, and the local image row in SqliteDao.
 */
package com.zennevan.courier.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.HelperActivity;
import com.zennevan.courier.activities.LocationDetailActivity;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.OpinionActivity;
import com.zennevan.courier.activities.WeActivity;
import com.zennevan.courier.activities.user.register.UserSignActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.backend.Store;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.db.SqliteDao;
import com.zennevan.courier.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** F1 profile and day stats, F5 clock-in (photo, location, failure and GPS check, re-upload), F6 feedback, F8 help/about. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PersonalCenterTest.FrontCamera.class)
public class PersonalCenterTest {

	/** The device's camera: a shot gives a real JPEG (Robolectric's gives an empty one). */
	@Implements(Camera.class)
	public static class FrontCamera extends ShadowCamera {
		/**
		 * Ignores the shutter and raw callbacks. It encodes a blank 48×64 ARGB bitmap as a JPEG at
		 * quality 90 and hands the bytes to the jpeg callback at once, with a null camera.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * Assigned by personalCenter() or directly by the tests that skip it.
	 */
	private Backend backend;

	/**
	 * Logs courier 13800000001 in and switches to the third tab. It returns once ll_sign exists,
	 * which means the personal centre's views are in place.
	 */
	private MainActivity personalCenter() throws Exception {
		backend = TestSupport.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000001")).setup().get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.ll_sign) != null);
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Seeds a finished order (status 40) for courier 1001 whose order_plus is what the day stats
	 * add up, arriving daysAgo days before now. For example, daysAgo 2 gives now minus 172800000
	 * ms.
	 */
	private void finished(String id, long daysAgo, String plus) {
		JsonObject o = new JsonObject();
		o.addProperty("order_id", id);
		o.addProperty("courier_id", "1001");
		o.addProperty("order_status", 40);
		o.addProperty("is_collect", 2);
		o.addProperty("order_amount", "20.00");
		o.addProperty("actual_amount", "20.00");
		o.addProperty("order_plus", plus);
		o.addProperty("arrive_time", Store.time(System.currentTimeMillis() - daysAgo * 86400000L));
		backend.store().table("orders").add(o);
	}

	@Test
	public void profileAndStatsOfYesterdayAndTheDayBefore() throws Exception {
		MainActivity main = personalCenter();
		TestSupport.waitFor(() -> text(main, R.id.tv_phone).equals("手机号码：13800000001"));
		assertEquals("张明(城东站)", text(main, R.id.tv_name));
		assertEquals("工号：1001", text(main, R.id.tv_id));
		// only these count: a seeded order finished two hours ago falls on yesterday just after midnight
		backend.store().table("orders").removeIf(o -> "1001".equals(o.get("courier_id").getAsString()));
		// Yesterday gets 4.00 + 2.50, shown as ￥6.5 over 2 orders; the day before gets 3.00, shown
		// as ￥3.0 over 1 order.
		finished("59001", 1, "4.00");
		finished("59002", 1, "2.50");
		finished("59003", 2, "3.00");
		// After this pair of clicks the screen shows the day two days back, as the tv_date check
		// confirms, with stats fetched after the seeding above.
		main.findViewById(R.id.img_date_right).performClick();
		main.findViewById(R.id.img_date_left).performClick();
		// Days other than yesterday are shown in this yyyy年MM月dd日 form, while yesterday reads 昨天.
		String day = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
		TestSupport.waitFor(() -> text(main, R.id.tv_xjs_amount).equals("￥3.0"));
		assertEquals(day, text(main, R.id.tv_date));
		assertEquals("1", text(main, R.id.tv_xjs_count));
		main.findViewById(R.id.img_date_right).performClick();
		// One step right moves from two days back to yesterday.
		TestSupport.waitFor(() -> text(main, R.id.tv_xjs_amount).equals("￥6.5"));
		assertEquals("昨天", text(main, R.id.tv_date));
		assertEquals("2", text(main, R.id.tv_xjs_count));
	}

	/**
	 * Camera 0 is registered as front-facing so that the sign screen finds a front camera. Each
	 * surface callback then gets surfaceCreated and surfaceChanged at 480×640 to start the
	 * preview.
	 */
	private UserSignActivity signScreen(MainActivity main, double lat, double lon) {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		fix(LocationManager.NETWORK_PROVIDER, lat, lon);
		main.findViewById(R.id.ll_sign).performClick();
		UserSignActivity sign = TestSupport.open(main, UserSignActivity.class);
		SurfaceHolder holder = ((SurfaceView) sign.findViewById(R.id.previewSV)).getHolder();
		for (SurfaceHolder.Callback c : shadowOf((SurfaceView) sign.findViewById(R.id.previewSV)).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 480, 640);
		}
		return sign;
	}

	/**
	 * Sets the provider's last known location, stamped with the current time so it does not look
	 * old.
	 */
	private static void fix(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, l);
	}

	@Test
	public void clockInTakesThePhotoAndSendsItWithTheLocation() throws Exception {
		MainActivity main = personalCenter();
		// 23.124, 113.273 lies within the clock-in range of the courier's branch.
		UserSignActivity sign = signScreen(main, 23.124, 113.273);
		// Signing waits until XJSApp.latitude has been set from the location fix.
		TestSupport.waitFor(() -> XJSApp.latitude != 0);
		sign.findViewById(R.id.btn_sign).performClick();
		// The clock row can exist before the photo reaches it, so the wait also requires a
		// non-empty courier_portrait.
		TestSupport.waitFor(() -> sign.isFinishing() && !backend.store().table("clocks").isEmpty()
				&& !backend.store().table("clocks").get(0).get("courier_portrait").getAsString().isEmpty());
		assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
		// A tolerance of 0.005 around 23.13 excludes the raw 23.124, so the latitude is converted
		// before it is sent.
		assertEquals(23.13, backend.store().table("clocks").get(0).get("latitude").getAsDouble(), 0.005);
		// After a successful upload, the photo kept locally in SqliteDao is cleared.
		TestSupport.waitFor(() -> StringUtil.isEmpty(SqliteDao.getInstance().getImgInfo("1001").getCourier_img()));
		// Reopening the sign screen after a clock-in shows 已打卡 in one of its two location texts.
		UserSignActivity again = signScreen(main, 23.124, 113.273);
		TestSupport.waitFor(() -> (text(again, R.id.lanlon) + text(again, R.id.lanlon2)).contains("已打卡"));
	}

	@Test
	public void clockInFailingOnTheLocationShowsTheDetailAndTheGpsCheckSignsAgain() throws Exception {
		MainActivity main = personalCenter();
		// 23.300, 113.500 is outside the branch's range, so clocking in fails.
		UserSignActivity sign = signScreen(main, 23.300, 113.500);
		TestSupport.waitFor(() -> XJSApp.latitude != 0);
		sign.findViewById(R.id.btn_sign).performClick();
		// On failure, btn_sign_dd appears and no clock is stored.
		TestSupport.waitFor(() -> sign.findViewById(R.id.btn_sign_dd).getVisibility() == View.VISIBLE);
		assertEquals("您不在站点打卡范围内，打卡失败", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.store().table("clocks").isEmpty());
		sign.findViewById(R.id.btn_sign_dd).performClick();
		assertEquals("失败详情", text(TestSupport.open(sign, LocationDetailActivity.class), R.id.textview_title));
		// GPS校验 signs with the GPS fix in the map's coordinates: 3 km north of the branch fails, at it passes
		ShadowToast.reset();
		// Same longitude as the passing fix below; only the latitude differs, by 0.027 degrees.
		fix(LocationManager.GPS_PROVIDER, 23.1534, 113.2683);
		sign.findViewById(R.id.btn_sign_jy).performClick();
		TestSupport.waitFor(() -> "您不在站点打卡范围内，打卡失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.store().table("clocks").isEmpty());
		fix(LocationManager.GPS_PROVIDER, 23.1264, 113.2683); // 城东站 (BD-09 23.130, 113.280) in GPS coordinates
		sign.findViewById(R.id.btn_sign_jy).performClick();
		TestSupport.waitFor(() -> sign.isFinishing());
		// The stored longitude matches the branch's 113.280 to within 0.0001, not the GPS
		// 113.2683, so the fix is converted before it is sent.
		assertEquals(113.28, backend.store().table("clocks").get(0).get("longitude").getAsDouble(), 0.0001);
	}

	/** GPS校验 before the first GPS fix fails; of the fixes that follow only the first signs; the closed screen stops locating. */
	@Test
	public void gpsCheckSignsOnceForTheFixesThatFollow() throws Exception {
		// Opens UserSignActivity on its own, without the main screen.
		backend = TestSupport.start();
		TestSupport.login("13800000001");
		ActivityController<UserSignActivity> screen = Robolectric.buildActivity(UserSignActivity.class).setup();
		UserSignActivity sign = screen.get();
		// Before any GPS fix arrives, the check fails with a toast.
		sign.findViewById(R.id.btn_sign_jy).performClick();
		TestSupport.waitFor(() -> "GPS校验失败,请重新校验".equals(ShadowToast.getTextOfLatestToast()));
		for (int i = 0; i < 3; i++) { // a second apart at 城东站
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(23.1264 + i * 0.0001);
			l.setLongitude(113.2683);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			// simulateLocation delivers the fix to registered listeners. Idling the main looper
			// for one second lets each fix be handled and spaces the fixes apart.
			shadowOf((LocationManager) sign.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		TestSupport.waitFor(() -> sign.isFinishing());
		// About one second of idling in 50 ms steps, so that replies to any later sign requests
		// would land before the clocks are counted.
		for (int i = 0; i < 20; i++) { // the replies to any later sign requests
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, backend.store().table("clocks").size());
		// The client is captured before destroy so that its state can be checked afterwards.
		LocationClient client = sign.mLocationClient;
		screen.pause().stop().destroy();
		assertFalse(client.isStarted());
	}

	/** A photo whose upload failed is kept and sent at the next start of the main screen. */
	@Test
	public void aPhotoLeftOverIsSentAtTheNextStart() throws Exception {
		backend = TestSupport.start();
		Intent intent = TestSupport.login("13800000001");
		// A clock row with an empty portrait, with a matching local image row under clock id "1",
		// models an upload that failed.
		JsonObject clock = new JsonObject();
		clock.addProperty("clock_id", "1");
		clock.addProperty("courier_id", "1001");
		clock.addProperty("courier_portrait", "");
		backend.store().table("clocks").add(clock);
		SqliteDao.getInstance().insertImgInfo("1001", "aGVsbG8=", "1");
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Three seconds of main-looper time let a delayed upload at start-up run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Checks the seeded JsonObject itself, so this relies on the store keeping that same
		// object as its row.
		TestSupport.waitFor(() -> clock.get("courier_portrait").getAsString().equals("aGVsbG8="));
		TestSupport.waitFor(() -> StringUtil.isEmpty(SqliteDao.getInstance().getImgInfo("1001").getCourier_img()));
	}

	@Test
	public void feedbackNamedOrAnonymousAndEmptyRefused() throws Exception {
		MainActivity main = personalCenter();
		main.findViewById(R.id.img_zb).performClick();
		OpinionActivity opinion = TestSupport.open(main, OpinionActivity.class);
		EditText text = (EditText) opinion.findViewById(R.id.ed_text);
		// Whitespace-only input is refused like empty input.
		text.setText("  ");
		opinion.findViewById(R.id.btn_report).performClick();
		assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
		text.setText("雨天希望多发雨衣");
		// Anonymous feedback is sent first; on success the field is cleared.
		opinion.findViewById(R.id.btn_report_noname).performClick();
		TestSupport.waitFor(() -> text.getText().length() == 0);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		text.setText("站点充电桩不够");
		opinion.findViewById(R.id.btn_report).performClick();
		// Rows are kept in the order sent: the anonymous one with an empty courier_id, then the
		// named one with 1001.
		TestSupport.waitFor(() -> backend.store().table("feedback").size() == 2);
		assertEquals("", backend.store().table("feedback").get(0).get("courier_id").getAsString());
		assertEquals("1001", backend.store().table("feedback").get(1).get("courier_id").getAsString());
		assertEquals("站点充电桩不够", backend.store().table("feedback").get(1).get("content").getAsString());
	}

	@Test
	public void helpAndAboutWithTheVersion() throws Exception {
		MainActivity main = personalCenter();
		main.findViewById(R.id.ll_helper).performClick();
		HelperActivity helper = TestSupport.open(main, HelperActivity.class);
		// The help text is found as the second child of the back button's parent, so this depends
		// on that layout.
		ViewGroup help = (ViewGroup) ((ViewGroup) helper.findViewById(R.id.tv_top_back_helper).getParent()).getChildAt(1);
		assertTrue(((TextView) help.getChildAt(0)).getText().toString().contains("开工"));
		helper.findViewById(R.id.tv_top_back_helper).performClick();
		assertTrue(helper.isFinishing());
		main.findViewById(R.id.ll_we).performClick();
		// The about screen shows the version as V1.0.
		assertEquals("V1.0", text(TestSupport.open(main, WeActivity.class), R.id.vcode));
	}
}
