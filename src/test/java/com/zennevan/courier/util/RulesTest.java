/*
 * Pins small rules of the util classes, one per test: the session expiry check, a working-hours
 * comparison, SMS code extraction, the distance text and a move in the order cache. Shared static
 * state such as date formatters, the default locale and the cache is set for a test and restored
 * or cleared.
 */
package com.zennevan.courier.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.google.gson.Gson;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.pojo.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the jobs rest on: the session expiry the splash routes by, the location upload's working hours, the SMS code auto-fill, the distance on order cards, the order cache's moves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RulesTest {

	@Test
	public void sessionExpiryDecidesBetweenMainAndLogin() {
		long now = System.currentTimeMillis();
		// A session ending an hour ahead is still valid; one ending an hour ago is not.
		assertTrue(DateUtill.diff(DateUtill.df.format(new Date(now + 3600000L))));
		assertFalse(DateUtill.diff(DateUtill.df.format(new Date(now - 3600000L))));
		// An unparsable date counts as expired, not as an error.
		assertFalse(DateUtill.diff("not a date"));
	}

	@Test
	public void workingHoursReadHalfPastTwelveAsAfterTheMorning() {
		long now = System.currentTimeMillis();
		// now % 86400000 is the time since UTC midnight, so this offset makes the local clock read
		// 10:00; at 03:00 UTC the offset is +7 h.
		TimeZone tenInTheMorning = new SimpleTimeZone((int) (10 * 3600000L - now % 86400000L), "ten");
		DateUtill.dfy.setTimeZone(tenInTheMorning);
		DateUtill.dfw.setTimeZone(tenInTheMorning);
		try {
			// With the clock at 10:00, 1230 compares as later, giving 1.
			assertEquals(1, DateUtill.lt("1230"));
		} finally {
			// The formatters are shared statics, so their zone is put back for other tests.
			DateUtill.dfy.setTimeZone(TimeZone.getDefault());
			DateUtill.dfw.setTimeZone(TimeZone.getDefault());
		}
	}

	@Test
	public void smsCodeIsTheDigitsAfterTheMarker() {
		assertEquals("493021", SMSUtil.matchAuthCode("【鲜急送】您的验证码是493021，5分钟内有效"));
		// No code yields an empty string, as does null.
		assertEquals("", SMSUtil.matchAuthCode("您的订单已送达"));
		assertEquals("", SMSUtil.matchAuthCode(null));
	}

	@Test
	public void distanceTextIsMetresUpToOneKilometreThenKilometres() {
		// 0.005 degrees of latitude is about 556 m and 0.02 about 2.22 km.
		assertEquals("556.0米", FormatUtil.getDiatance("31.2", "121.4", "31.205", "121.4"));
		assertEquals("2.22千米", FormatUtil.getDiatance("31.2", "121.4", "31.22", "121.4"));
		assertEquals("未知", FormatUtil.getDiatance("31.2", "121.4", "32.2", "121.4")); // over 100 km
		// A zero coordinate gives 未知 rather than a distance.
		assertEquals("未知", FormatUtil.getDiatance("31.2", "121.4", "0", "121.4"));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
		try {
			// The text keeps a dot under a comma-decimal locale.
			assertEquals("2.22千米", FormatUtil.getDiatance("31.2", "121.4", "31.22", "121.4"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void cancelledOrderMovesToCompletedOnlyFromItsListsStateAndOtherwiseStays() {
		XJSCache cache = XJSCache.getXJSCache();
		cache.clearAll();
		cache.put(XJSCache.Keys.new_order + "", new Gson().fromJson("{\"order_id\":\"7\",\"order_status\":98}", OrderInfo.class));
		// Status 98 isn't one other2com accepts from the new_order list, so it refuses and the
		// order stays.
		assertFalse(cache.other2com("7"));
		assertEquals(98, cache.get(XJSCache.Keys.new_order + "", "7", false).getOrder_status());
		// get returns the stored entry itself, so setting its status changes the cached order.
		cache.get(XJSCache.Keys.new_order + "", "7", false).setOrder_status(10);
		assertTrue(cache.other2com("7"));
		assertEquals(99, cache.get(XJSCache.Keys.completed + "", "7", false).getOrder_status());
		assertTrue(cache.getOrderList(XJSCache.Keys.new_order + "").isEmpty());
	}
}
