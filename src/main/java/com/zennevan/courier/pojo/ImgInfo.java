/*
 * Carries a courier id, a courier image string and a clock-record id as a plain mutable holder.
 */
package com.zennevan.courier.pojo;

public class ImgInfo {

	/*** 人员Id ***/
	private String courier_id;
	/*** 人员图片 ***/
	private String courier_img;
	/*** 上下班打卡记录Id***/
	private String clock_id;
	
	public String getClock_id() {
		return clock_id;
	}
	public void setClock_id(String clock_id) {
		this.clock_id = clock_id;
	}
	public String getCourier_id() {
		return courier_id;
	}
	public void setCourier_id(String courier_id) {
		this.courier_id = courier_id;
	}
	public String getCourier_img() {
		return courier_img;
	}
	public void setCourier_img(String courier_img) {
		this.courier_img = courier_img;
	}
	/**
	 * Sets only the id and image; clock_id stays null until setClock_id is called.
	 */
	public ImgInfo(String courier_id, String courier_img) {
		super();
		this.courier_id = courier_id;
		this.courier_img = courier_img;
	}
	public ImgInfo() {
		super();
	}
	
}
