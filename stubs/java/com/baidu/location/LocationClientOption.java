// Stand-in for the Baidu Location SDK's LocationClientOption (com.baidu.location): how LocationClient locates.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS and network both. */
		Hight_Accuracy
	}

	/**
	 * When this is not set (null), fixes come as WGS-84, whereas the Baidu SDK's default is
	 * GCJ-02.
	 */
	String coorType;
	int scanSpan; // ms; under 1000: one fix per start/requestLocation
	boolean isNeedAddress;
	boolean openGps;

	/** The one mode there is: LocationClient asks the network and, with setOpenGps(true), GPS. */
	public void setLocationMode(LocationMode mode) {
	}

	/** "bd09ll": fixes in BD-09; anything else: as Android reports them (WGS-84). */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
