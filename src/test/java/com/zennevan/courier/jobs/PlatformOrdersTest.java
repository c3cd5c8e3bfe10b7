/*
 * Drives the platform order pool and the scan-or-type claim screen under Robolectric against the
 * in-process test backend. Each test logs in first (login, or scannerLogin for the scanner), which
 * starts the backend that stop later closes; stop also restores the default locale that one test
 * changes. A platform is always chosen through choose, which runs the selection screen the caller
 * opened for a result and feeds its result back. Scanning is simulated by firing the preview
 * surface callbacks so the shadow camera opens, then handing it a synthetic NV21 frame built by
 * frame.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennevan.courier.OpenedCamera;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.MipcaActivityCapture;
import com.zennevan.courier.activities.PlatformOrderActivity;
import com.zennevan.courier.activities.PlatformSelectActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.util.SharedValueUtil;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C13 the platform order pool, C14 claiming a platform order by its scanned or typed number. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenedCamera.class)
public class PlatformOrdersTest {

	/**
	 * Set by login in every test and closed by stop after it.
	 */
	private Backend backend;
	/**
	 * Captured when the test instance is built, so stop can undo the Locale.setDefault in
	 * poolIsSearchedOnTheChosenPlatform; the default is JVM-wide and would otherwise carry into
	 * later tests.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void stop() throws Exception {
		Locale.setDefault(locale);
		TestSupport.stop(backend);
	}

	@Test
	public void poolIsSearchedOnTheChosenPlatform() throws Exception {
		login();
		// setup takes the pool through create, start and resume, so its views exist and its first
		// load has been requested.
		PlatformOrderActivity pool = Robolectric.buildActivity(PlatformOrderActivity.class).setup().get();
		assertEquals("平台选择", text(pool, R.id.tv_select_platform));
		pool.findViewById(R.id.tv_select_platform).performClick();
		// Tapping the title started the platform list for a result; choose completes that round
		// trip, after which the title shows the chosen name instead of the placeholder.
		choose(pool, "一米鲜");
		assertEquals("一米鲜", text(pool, R.id.tv_select_platform));
		((EditText) pool.findViewById(R.id.et_receiver_address)).setText("天河路");
		// Switched after the screen is built and just before the search, so the rows are formatted
		// under a default locale with a decimal comma; the later "1.0km" check then proves the
		// distance text keeps a decimal point regardless.
		Locale.setDefault(Locale.GERMANY); // a device whose numbers have a decimal comma
		pool.findViewById(R.id.tv_search).performClick();
		// The search answers asynchronously, so waitFor polls until the result line reports the
		// backend's single match.
		waitFor(() -> text(pool, R.id.tv_search_result).equals("搜索出1单"));
		assertEquals("剩余1单", text(pool, R.id.tv_last_order));
		ListView rows = (ListView) pool.findViewById(R.id.lv_platform);
		// populateItems lays out the ListView's children so getChildAt returns real rows; child 1
		// is the row checked here and in the other pool tests.
		shadowOf(rows).populateItems();
		assertEquals("平 台 单  号: YMX000123", text(rows.getChildAt(1), R.id.tv_platform_sn));
		assertEquals("距我:1.0km", text(rows.getChildAt(1), R.id.tv_instance_receive));
		rows.getChildAt(1).findViewById(R.id.tv_accept).performClick();
		waitFor(() -> ShadowToast.showedToast("接单成功"));
		// The take is confirmed on the backend, not only by the toast: seed order 50021 now
		// carries courier id 1001.
		assertEquals("1001", Backend.str(backend.store().find("orders", "order_id", "50021"), "courier_id"));
	}

	/** Pool orders missing the receiver's coordinates or the platform's name: distance unknown, route opened without them, badge back in a reused row. */
	@Test
	public void poolOrdersWithMissingFields() throws Exception {
		login();
		// named is copied before bare is blanked, so it keeps its coordinates and platform name;
		// both share the same fields otherwise, so the search finds two orders.
		JsonObject bare = backend.store().find("orders", "order_id", "50021"), named = bare.deepCopy();
		named.addProperty("order_id", "50029");
		backend.store().table("orders").add(named);
		// Fields are set to empty strings rather than removed, so the screen must treat an empty
		// value as missing.
		bare.addProperty("latitude", "");
		bare.addProperty("longitude", "");
		bare.addProperty("platform_name", "");
		PlatformOrderActivity pool = Robolectric.buildActivity(PlatformOrderActivity.class).setup().get();
		pool.findViewById(R.id.tv_search).performClick();
		waitFor(() -> text(pool, R.id.tv_search_result).equals("搜索出2单"));
		ListView rows = (ListView) pool.findViewById(R.id.lv_platform);
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(1);
		// With no receiver coordinates the distance reads unknown instead of a number.
		assertEquals("距我: 未知", text(row, R.id.tv_instance_receive));
		row.findViewById(R.id.tv_send).performClick();
		// The default of -1 makes an absent extra fail the check, so 0 must have been put into the
		// route intent explicitly.
		assertEquals(0, TestSupport.next(pool).getDoubleExtra(Contast.MAP_LATITUDE_END, -1), 0); // the route screen's "no coordinate"
		// Rebinds the blank order's row view to position 2, the fully named copy, as ListView
		// recycling would; the platform badge hidden for the empty name must be shown again.
		rows.getAdapter().getView(2, row, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_platform).getVisibility());
	}

	/** C13: an order taken while its row is scrolled off screen leaves the pool's list all the same. */
	@Test
	public void orderTakenWhileScrolledOffLeavesTheList() throws Exception {
		login();
		// Two copies of the seed order, 50031 and 50032, give three orders in the pool, enough for
		// the taken row to scroll off.
		for (int i = 1; i <= 2; i++) {
			JsonObject o = backend.store().find("orders", "order_id", "50021").deepCopy();
			o.addProperty("order_id", "5003" + i);
			backend.store().table("orders").add(o);
		}
		// Saves platform 5 under the key currentPlatformID_ before the screen is built, so no
		// choose step precedes the search.
		SharedValueUtil.saveSharedString(RuntimeEnvironment.getApplication(), "currentPlatformID_", "5");
		PlatformOrderActivity pool = Robolectric.buildActivity(PlatformOrderActivity.class).setup().get();
		pool.findViewById(R.id.tv_search).performClick();
		waitFor(() -> text(pool, R.id.tv_search_result).equals("搜索出3单"));
		ListView rows = (ListView) pool.findViewById(R.id.lv_platform);
		// Captured before the take, so the last wait can require exactly one row fewer (3 becomes
		// 2).
		int count = rows.getAdapter().getCount();
		shadowOf(rows).populateItems();
		rows.getChildAt(1).findViewById(R.id.tv_accept).performClick();
		// With the take request still in flight, the list is scrolled and then measured and laid
		// out at 480 by 400, because Robolectric does not lay out by itself; only then does the
		// selection move rows and recycle the taken order's row view.
		rows.setSelection(count - 2); // the last order's row fills the list
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 400);
		waitFor(() -> ShadowToast.showedToast("接单成功"));
		// The taken order must still leave the adapter, even though its row view is no longer
		// bound to it when the answer arrives.
		waitFor(() -> rows.getAdapter().getCount() == count - 1);
	}

	@Test
	public void scannedCodeIsClaimedAfterChoosingAPlatform() throws Exception {
		// scannerLogin silences the ringer before logging in, so a hit does not try to play a
		// sound.
		scannerLogin();
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		// With no platform saved, opening the scanner shows a ConfirmDialog asking for a platform
		// first; confirming it opens the platform list that choose then handles.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("请先选择平台", text(ask.findViewById(R.id.desc)));
		ask.findViewById(R.id.confirm).performClick();
		choose(scan, "一米鲜");
		// After the choice, the number field holds the chosen platform's number prefix.
		assertEquals("YMX000", text(scan.findViewById(R.id.tv_platform)));

		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Firing surfaceCreated on every registered callback makes the screen open the camera; the
		// OpenedCamera shadow keeps that camera in last.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		Camera camera = OpenedCamera.last;
		// The frame is built at the preview size the screen configured, so the byte count and the
		// dimensions the decoder assumes agree.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Delivers the frame as a live preview would; a decoded code leads to the offer dialog for
		// that number.
		shadowOf(camera).invokePreviewCallback(frame("YMX000123", size.width, size.height));
		Dialog offer = offer();
		assertEquals("平台单号:YMX000123", text(offer.findViewById(R.id.tv_platform_sn)));
		offer.findViewById(R.id.confirm).performClick();
		waitFor(() -> ShadowToast.showedToast("接单成功"));
		assertEquals("1001", Backend.str(backend.store().find("orders", "order_id", "50021"), "courier_id"));
	}

	/** A typed number is looked up on the saved platform; an order already taken is shown without the take button. */
	@Test
	public void typedNumberIsClaimedOnce() throws Exception {
		scannerLogin();
		// Saving the id and name under the keys without an underscore makes the scanner start on
		// that platform, with no choose prompt.
		SharedValueUtil.saveSharedString(RuntimeEnvironment.getApplication(), "currentPlatformID", "5");
		SharedValueUtil.saveSharedString(RuntimeEnvironment.getApplication(), "currentPlatformName", "一米鲜");
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		EditText number = (EditText) scan.findViewById(R.id.tv_platform);
		// Appends to the platform prefix already in the field, giving the full number of order
		// 50021.
		number.append("123");
		scan.findViewById(R.id.btn_submit).performClick();
		offer().findViewById(R.id.confirm).performClick();
		waitFor(() -> ShadowToast.showedToast("接单成功"));
		// The take moves the order's stored status to 20, which the second offer below shows as
		// 待配送.
		assertEquals(20, backend.store().find("orders", "order_id", "50021").get("order_status").getAsInt());

		// Submits the same order again, now that it has been taken.
		number.append("123");
		scan.findViewById(R.id.btn_submit).performClick();
		Dialog taken = offer();
		assertEquals("待配送", text(taken.findViewById(R.id.tv_order_status)));
		// The take button is hidden, so an order already taken cannot be claimed a second time.
		assertEquals(View.GONE, taken.findViewById(R.id.confirm).getVisibility());
	}

	private void login() throws Exception {
		// The backend is started before logging in, so the login request has a server to answer
		// it.
		backend = TestSupport.start();
		TestSupport.login("13800000001");
	}

	/** The phone is on silent, so the scanner only vibrates on a hit (a beep needs media Robolectric can't play). */
	private void scannerLogin() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		login();
	}

	/** In the platform list the screen opened for a result, taps the platform's row and hands the choice back. */
	private static void choose(Activity from, String platform) {
		// The intent the caller started is reused as the request intent, so receiveResult below
		// matches it to the pending start for a result.
		Intent pick = TestSupport.next(from);
		PlatformSelectActivity select = Robolectric.buildActivity(PlatformSelectActivity.class, pick).setup().get();
		ListView list = (ListView) select.findViewById(R.id.lv_platform);
		// Waits until the backend's list of five platforms is in the adapter; before that,
		// populateItems would have no rows to build.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		shadowOf(list).populateItems();
		// Clicks every row whose name matches; if none matches, the screen does not finish and the
		// assertTrue fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.tv_platform).equals(platform)) {
				list.getChildAt(i).performClick();
			}
		}
		assertTrue(select.isFinishing());
		// Hands the selection's result code and data to the caller's onActivityResult.
		shadowOf(from).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Waits for the dialog that offers a platform order. */
	private static Dialog offer() {
		// Requiring tv_platform_sn tells the offer dialog apart from other dialogs, such as the
		// choose prompt, and waitFor covers the asynchronous lookup.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_platform_sn) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** A camera preview frame (NV21) showing the text as a QR code on white. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// The QR code is square, drawn at the smaller side in the top-left corner; a 640 by 480
		// preview gives a 480 by 480 code in the left 480 columns.
		int side = Math.min(width, height);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width times height luminance bytes followed by interleaved chroma at a
		// quarter of that each, so half as many bytes again; 640 by 480 gives 307200 plus 153600,
		// which is 460800.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 255 everywhere makes the luminance plane white; only the first width times height bytes
		// are then darkened.
		Arrays.fill(nv21, (byte) 255);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					// The row stride is width, not side, because the frame is wider than the code.
					nv21[y * width + x] = 0;
				}
			}
		}
		return nv21;
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View v) {
		// Assumes a TextView; any other view fails with a ClassCastException.
		return ((TextView) v).getText().toString();
	}
}
