package com.zennevan.courier.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zennevan.courier.pojo.CourierInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What a fresh install reads, as XJSApp, SplashActivity and MainActivity read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedValueUtilTest {

	@Test
	public void freshInstallShowsGuideInXjsModeWithUploadOn() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(StringUtil.isEmpty(SharedValueUtil.getSharedString(c, "HadUsed"))); // Splash → GuideActivity
		assertTrue(StringUtil.isEmpty(SharedValueUtil.getSharedString(c, "courier_session"))); // → LoginActivity
		assertEquals(-1, (int) SharedValueUtil.getLong(c, "feidaomen")); // XJS tabs
		assertTrue(SharedValueUtil.getSharedBoolean2(c, "isUpload"));
		assertFalse(SharedValueUtil.getSharedBoolean(c, "isThree"));
		assertNull(SharedValueUtil.getObject(c, "courierInfo", CourierInfo.class));
	}

	@Test
	public void courierInfoIsKeptUntilCleared() {
		Context c = RuntimeEnvironment.getApplication();
		CourierInfo info = new CourierInfo();
		info.setCourier_name("张三");
		info.setIs_open(1);
		SharedValueUtil.setObject(c, "courierInfo", info);
		CourierInfo read = SharedValueUtil.getObject(c, "courierInfo", CourierInfo.class);
		assertEquals("张三", read.getCourier_name());
		assertEquals(1, read.getIs_open());
		SharedValueUtil.cleanSharedValue(c, "courierInfo");
		assertNull(SharedValueUtil.getObject(c, "courierInfo", CourierInfo.class));
	}
}
