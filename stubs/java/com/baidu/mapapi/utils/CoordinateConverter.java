// Stand-in for the Baidu Map SDK's CoordinateConverter (com.baidu.mapapi.utils): a GPS (WGS-84) point to BD-09,
// as the location stand-in converts its fixes.
package com.baidu.mapapi.utils;

import com.baidu.location.Bd09;
import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS
	}

	private LatLng source;

	/**
	 * Ignores the type and always converts from WGS-84; the SDK's CoordType also has COMMON.
	 */
	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng source) {
		this.source = source;
		return this;
	}

	public LatLng convert() {
		double[] bd = Bd09.fromWgs84(source.latitude, source.longitude);
		return new LatLng(bd[0], bd[1]);
	}
}
