/*
 * Checks the app update flow: the personal center's check toasts when there is no newer version,
 * and otherwise shows a dialog whose confirm downloads the file to the cache and starts the
 * package installer. The same dialog is reused and must show the latest description. A download
 * push to the app in front asks the backend again, and a forced version hides the cancel button.
 * addVersion adds version code 2 to the backend's version table.
 */
package com.zennevan.courier.jobs;

import static com.zennevan.courier.TestSupport.waitFor;
import static com.zennevan.courier.jobs.StartTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.common.Contast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** F7: the update check (from 个人中心, by push), its dialog and the download handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Backend backend = TestSupport.start();
		MainActivity main = SessionTest.openMain("13800000001");
		View update = SessionTest.personalCenter(main).getView().findViewById(R.id.ll_update);
		update.performClick();
		// With only the seed versions, the check toasts that there is no newer version.
		waitFor(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast()));

		// is_reload 2 gives an optional update, so its dialog can be cancelled.
		addVersion(backend, "2");
		update.performClick();
		waitFor(() -> dialog("新版本1.1：修复定位问题") != null);
		dialog("新版本1.1：修复定位问题").findViewById(R.id.confirm).performClick();

		// The download runs in the background, so the test waits for the installer intent.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(main.getCacheDir(), "update.apk");
		// The backend serves the word placeholder and the path as the file's body, written to
		// update.apk in the cache.
		assertEquals("placeholder /download/courier-1.1.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

		// the dialog is reused for the next check: it shows that check's description
		backend.store().table("app_versions").get(1).addProperty("description", "新版本1.1：修复打卡问题");
		update.performClick();
		waitFor(() -> dialog("新版本1.1：修复打卡问题") != null);
	}

	/** A 'download' push to the app in front asks the backend again; a forced version (is_reload 1) has no 取消. */
	@Test
	public void pushAsksAndAForcedUpdateCannotBeCancelled() throws Exception {
		Backend backend = TestSupport.start();
		MainActivity main = SessionTest.openMain("13800000001");
		addVersion(backend, "1");
		Contast.IsDownLoad = false; // as in a fresh process: an earlier test may have left its update dialog open
		// A download push carrying the file's url; the app must fetch the version details from the
		// backend.
		String push = "{\"type\":2,\"action\":\"download\",\"platform\":\"android\",\"app\":\"courier\",\"title\":\"新版本\","
				+ "\"data\":{\"url\":\"http://api.primary-service.example/download/courier-1.1.apk\"}}";
		main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(main.getPackageName())
				.addCategory(main.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, push));
		waitFor(() -> dialog("新版本1.1：修复定位问题") != null);
		// The forced version's dialog hides 取消.
		assertEquals(View.GONE, dialog("新版本1.1：修复定位问题").findViewById(R.id.cancel).getVisibility());
	}

	private static void addVersion(Backend backend, String isReload) {
		// version_code 2 is what makes the check find a newer version.
		JsonObject v2 = new JsonObject();
		v2.addProperty("version_code", 2);
		v2.addProperty("version_name", "1.1");
		v2.addProperty("description", "新版本1.1：修复定位问题");
		v2.addProperty("file", "http://api.primary-service.example/download/courier-1.1.apk");
		v2.addProperty("is_reload", isReload);
		backend.store().table("app_versions").add(v2);
	}
}
