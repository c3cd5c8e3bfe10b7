/*
 * A read-only record of one step in an order's progress. It has six string fields and only
 * getters. There are no setters or constructor, so the fields can only be filled by reflection,
 * such as JSON deserialization.
 */
package com.zennevan.courier.pojo;

/**
 * 飞到门订单进度的一项（FdmInfo.order_schedule）。
 */
public class OrderSchedule {

	private String order_schedule_title; // 进度标题
	private String date; // 时间
	private String add_price; // 加价
	private String courier_name; // 配送员
	private String courier_phone; // 配送员电话
	private String msg; // 说明

	public String getOrder_schedule_title() {
		return order_schedule_title;
	}

	public String getDate() {
		return date;
	}

	public String getAdd_price() {
		return add_price;
	}

	public String getCourier_name() {
		return courier_name;
	}

	public String getCourier_phone() {
		return courier_phone;
	}

	public String getMsg() {
		return msg;
	}
}
