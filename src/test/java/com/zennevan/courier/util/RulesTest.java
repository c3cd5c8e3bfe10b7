package com.zennevan.courier.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the jobs rest on: the session expiry the splash routes by, the SMS code auto-fill, the distance on order cards. */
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

	@Test
	public void distanceTextIsMetresUpToOneKilometreThenKilometres() {
		assertEquals("556.0米", FormatUtil.getDiatance("31.2", "121.4", "31.205", "121.4"));
		assertEquals("2.22千米", FormatUtil.getDiatance("31.2", "121.4", "31.22", "121.4"));
		assertEquals("未知", FormatUtil.getDiatance("31.2", "121.4", "32.2", "121.4")); // over 100 km
		assertEquals("未知", FormatUtil.getDiatance("31.2", "121.4", "0", "121.4"));
	}
}
