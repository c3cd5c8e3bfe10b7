// Stand-in for the Baidu Map SDK's MyLocationConfiguration (com.baidu.mapapi.map): how the "my location" dot shows.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		/** The map keeps its centre on the dot. */
		FOLLOWING
	}

	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker; // null: the default dot

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
