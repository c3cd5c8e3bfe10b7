// Stand-in for the Baidu Location SDK's BDLocation (com.baidu.location): one fix, as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	private final double latitude, longitude;
	private final float radius;
	private final String addrStr, city;

	BDLocation(double latitude, double longitude, float radius, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The fix's accuracy, 米. */
	public float getRadius() {
		return radius;
	}

	/** The address, null when it was not asked for or the geocoder had none. */
	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
