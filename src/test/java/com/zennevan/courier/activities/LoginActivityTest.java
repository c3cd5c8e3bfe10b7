package com.zennevan.courier.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.common.XJSApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A3: log in with phone and password (typed, or again by itself after an expired session); empty fields or a wrong password refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void logsInAndOpensTheCouriersTabs() throws Exception {
		TestSupport.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000001")).setup().get();
		TabWidget tabs = ((FragmentTabHost) main.findViewById(R.id.tabhost)).getTabWidget();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		assertEquals(Arrays.asList("首页", "订单列表", "个人中心"), titles);
	}

	/** Net opens the log-in screen with isAutoLogin after a session expired (20026): it logs in again by itself. */
	@Test
	public void autoLoginUsesTheStoredPhoneAndPassword() throws Exception {
		TestSupport.start();
		XJSApp.getInstance().setPhone("13800000001");
		XJSApp.getInstance().setPassword("123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isAutoLogin", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(MainActivity.class.getName(), TestSupport.next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		TestSupport.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", XJSApp.getInstance().getCourierSession());
	}

	@Test
	public void emptyPhoneOrPasswordIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
