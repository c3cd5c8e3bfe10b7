/*
 * Parameters for location upload, built with setters and handed to the location service through a
 * broadcast. isStop chooses between stopping and starting or updating the upload. interval,
 * startTime and endTime shape the schedule, and lan/lon carry the last position. Because it
 * crosses process boundaries by serialization, the receiving side gets a copy, and changes made
 * there do not reach the sender.
 */
package com.zennevan.courier.pojo.push;

import java.io.Serializable;

/**
 * 定位上传参数，以广播 extra "xjsdata" 传给定位服务（另一进程），故可序列化。
 * lan 为纬度，lon 为经度。
 */
public class LocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 配送员id
	private String session;
	private int isStop; // 0 停止 1 开始/更新
	/**
	 * Milliseconds, unlike the seconds in JPushData, e.g. 30000 for a 30-second push setting.
	 */
	private int interval; // 上传间隔（毫秒）
	/**
	 * Kept as HHmm text such as "0800"; comparing or parsing it is left to the receiver.
	 */
	private String startTime; // 开始时间 HHmm
	private String endTime; // 结束时间 HHmm
	/**
	 * Strings, not doubles, so callers convert them with Double.valueOf or similar before using
	 * them as coordinates.
	 */
	private String lan; // 纬度
	private String lon; // 经度

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public int getIsStop() {
		return isStop;
	}

	public void setIsStop(int isStop) {
		this.isStop = isStop;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order for logging; null fields print as the text null.
		return "LocationInfo{" + "id=" + id + ", session=" + session + ", isStop=" + isStop + ", interval=" + interval + ", startTime=" + startTime + ", endTime=" + endTime + ", lan=" + lan + ", lon=" + lon + "}";
	}
}
