/*
 * Read-only holder of the day's morning and afternoon clock-in values. It has no setters, so it is
 * filled only by reflection.
 */
package com.zennevan.courier.pojo;

/**
 * 当天打卡信息：上午、下午（打卡页显示）。
 */
public class AmPmInfo {

	private String am; // 上午打卡
	private String pm; // 下午打卡

	public String getAm() {
		return am;
	}

	public String getPm() {
		return pm;
	}
}
