// Stand-in for the Baidu Navigation SDK's BNRoutePlanNode (com.baidu.navisdk.adapter): an end of a navigation
// route (longitude first), handed on to the guidance screen.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

	public enum CoordinateType {
		/**
		 * Only GCJ02 exists here; the SDK's CoordinateType also has WGS84 and BD09 types.
		 */
		GCJ02
	}

	private final double longitude, latitude;
	private final String name, description;
	private final CoordinateType coType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coType = coType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
