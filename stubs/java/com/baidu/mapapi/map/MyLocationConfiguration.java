// Stand-in for the Baidu Map SDK's MyLocationConfiguration (com.baidu.mapapi.map): how the "my location" dot shows.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		/** The map keeps its centre on the dot. */
		FOLLOWING
	}

	final LocationMode mode;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		// enableDirection and customMarker are ignored here, whereas the Baidu map uses them to
		// draw the dot.
		this.mode = mode;
	}
}
