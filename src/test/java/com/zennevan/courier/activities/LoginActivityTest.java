/*
 * Robolectric tests of the log-in screen against the backend that TestSupport starts. A seeded
 * courier logs in, and the app holds its id and password in memory. A wrong password brings the
 * server's message as a toast and opens nothing. Empty fields are refused before any request is
 * sent.
 */
package com.zennevan.courier.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.common.XJSApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A3: log in with phone and password; empty fields or a wrong password refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		TestSupport.start();
		// TestSupport.login already checks that MainActivity starts; this test checks what the app
		// kept afterwards.
		TestSupport.login("13800000001");
		assertEquals("1001", XJSApp.getInstance().getCourierId());
		// the password is kept for this run only, never in the app's preferences
		assertEquals("123456", XJSApp.getInstance().getPassword());
		// Searches every saved value in the preference file, under any key, for the password text.
		assertFalse(XJSApp.getInstance().getSharedPreferences("xjs_courier", 0).getAll().containsValue("123456"));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		TestSupport.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// The toast appears only after the server replies, so it is polled for instead of read at
		// once.
		TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// An empty session shows that nothing was stored from the refused attempt.
		assertEquals("", XJSApp.getInstance().getCourierSession());
	}

	@Test
	public void emptyPhoneOrPasswordIsRefused() {
		// No TestSupport.start here: both refusals happen before any request is sent, so no
		// backend is needed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Runs anything posted to the main looper before asserting that no screen was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
