package com.zennevan.courier.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the jobs rest on: the session expiry the splash routes by, and the SMS code auto-fill. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RulesTest {

	@Test
	public void sessionExpiryDecidesBetweenMainAndLogin() {
		long now = System.currentTimeMillis();
		assertTrue(DateUtill.diff(DateUtill.df.format(new Date(now + 3600000L))));
		assertFalse(DateUtill.diff(DateUtill.df.format(new Date(now - 3600000L))));
		assertFalse(DateUtill.diff("not a date"));
	}

	@Test
	public void smsCodeIsTheDigitsAfterTheMarker() {
		assertEquals("493021", SMSUtil.matchAuthCode("【鲜急送】您的验证码是493021，5分钟内有效"));
		assertEquals("", SMSUtil.matchAuthCode("您的订单已送达"));
		assertEquals("", SMSUtil.matchAuthCode(null));
	}
}
