package com.zennevan.courier.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.backend.Backend;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.md5.SignUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log-in through HttpForServer and Net against the backend stand-in, its session check and its sign check. */
@RunWith(RobolectricTestRunner.class)
public class HttpForServerTest {

	private Backend backend;
	private Activity activity;
	private final List<Integer> whats = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
		}
	};

	@Before
	public void start() throws Exception {
		backend = TestSupport.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		backend.stop();
	}

	private int logIn(String password) {
		whats.clear();
		HttpForServer.getInstance().login(activity, "13800000003", password, handler, null);
		TestSupport.waitFor(() -> !whats.isEmpty());
		return whats.get(0);
	}

	@Test
	public void logInStoresTheSessionAndCourierInfo() {
		assertEquals(Contast.FLAG_FAILURE, logIn("654321"));
		assertEquals("", XJSApp.getInstance().getCourierSession());

		assertEquals(Contast.FLAG_SUCCESS, logIn("123456"));
		XJSApp app = XJSApp.getInstance();
		assertEquals("1003", backend.store().courierBySession(app.getCourierSession()).get("courier_id").getAsString());
		assertEquals("1003", app.getCourierId());
		assertTrue(DateUtill.diff(app.getSession_expire_time()));
		assertEquals("21", app.getCourierInfo().getBranch_id());
		assertEquals("1", app.getIs_Brancher());
		assertEquals("city", app.getLogic_type());
		assertEquals("13800000003", app.getPhone());
		assertFalse(app.getIsExpire_time());
	}

	@Test
	public void anExpiredSessionSendsTheCourierToLogIn() {
		assertEquals(Contast.FLAG_SUCCESS, logIn("123456"));
		backend.store().expireSession(XJSApp.getInstance().getCourierSession());
		whats.clear();
		HttpForServer.getInstance().getCourierInfo(activity, handler, null);
		final Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("isAutoLogin", false));
		assertTrue(XJSApp.getInstance().getIsExpire_time());
		assertEquals("", XJSApp.getInstance().getCourierSession());
		assertTrue(whats.isEmpty());
	}

	@Test
	public void aRequestWhoseSignDoesNotMatchIsRefused() throws Exception {
		Map<String, String> body = new SignUtil().sign("courier.login", "{\"phone\":\"13800000003\",\"password\":\"123456\"}");
		assertEquals("10000", post(body).get("errcode").getAsString());
		body.put("params", "{\"phone\":\"13800000004\",\"password\":\"123456\"}");
		JsonObject reply = post(body);
		assertFalse(reply.get("success").getAsBoolean());
		assertEquals("20001", reply.get("errcode").getAsString());
	}

	private static JsonObject post(Map<String, String> body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.PRIMARY + "/rest").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(new Gson().toJson(body).getBytes("UTF-8"));
		out.close();
		return JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
	}
}
