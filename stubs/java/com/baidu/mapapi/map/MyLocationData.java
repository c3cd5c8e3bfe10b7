// Stand-in for the Baidu Map SDK's MyLocationData (com.baidu.mapapi.map): where the "my location" dot is.
package com.baidu.mapapi.map;

public class MyLocationData {

	final double latitude, longitude;

	MyLocationData(Builder b) {
		latitude = b.latitude;
		longitude = b.longitude;
	}

	public static class Builder {
		private double latitude, longitude;

		/** The dot's accuracy circle and direction: nothing is drawn, so they are not kept. */
		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
