// Helper of the Baidu stand-ins (not an SDK class): turns the WGS-84 coordinates Android reports into BD-09
// ("bd09ll"), the system the Baidu SDKs answer in, by way of GCJ-02 (the published offset formulas).
package com.baidu.location;

public final class Bd09 {

	/** {latitude, longitude} in BD-09. Points outside China carry no offset and stay as they are. */
	public static double[] fromWgs84(double lat, double lon) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lon };
		}
		double a = 6378245.0, ee = 0.00669342162296594323;
		double radLat = Math.toRadians(lat);
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		double gLat = lat + offsetLat(lon - 105.0, lat - 35.0) * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		double gLon = lon + offsetLon(lon - 105.0, lat - 35.0) * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
		double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * xPi);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	private static double offsetLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double offsetLon(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}
}
