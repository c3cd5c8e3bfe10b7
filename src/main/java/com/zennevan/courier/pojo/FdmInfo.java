/*
 * Read-only holder for one order's details. Fields are named exactly like the response keys, hence
 * the underscores, and renaming one stops it being filled. Numeric-looking values such as weight,
 * distance and amount stay strings, so callers parse or format them themselves. There are no
 * setters, so an instance is fixed once it is filled.
 */
package com.zennevan.courier.pojo;

import java.util.List;

/**
 * 飞到门订单详情（courier.get_order_detail 的 data，由 Gson 填充）。
 */
public class FdmInfo {

	private String order_sn; // 订单编号
	private String create_time; // 发布时间
	private String items_type_title; // 商品类型
	private String weight; // 重量
	private String take_items_time; // 取件时间 yyyy-MM-dd HH:mm:ss
	private String distance; // 配送里程(km)
	private String pay_type_title; // 支付方式
	private String order_amount; // 订单金额
	private String remark; // 备注
	/**
	 * Defaults to 0 when the key is absent.
	 */
	private int is_relay; // 1 交接单
	private String sender; // 发货人
	private String sender_phone; // 发货人电话
	private String sender_addr; // 发货地址
	private String sender_addr_number; // 发货门牌
	private String receiver; // 收货人
	private String receiver_phone; // 收货人电话
	private String receiver_addr; // 收货地址
	private String receiver_addr_number; // 收货门牌
	/**
	 * Null when the key is absent. The getter returns this same list instance.
	 */
	private List<OrderSchedule> order_schedule; // 订单进度

	public String getOrder_sn() {
		return order_sn;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getItems_type_title() {
		return items_type_title;
	}

	public String getWeight() {
		return weight;
	}

	public String getTake_items_time() {
		return take_items_time;
	}

	public String getDistance() {
		return distance;
	}

	public String getPay_type_title() {
		return pay_type_title;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getRemark() {
		return remark;
	}

	public int getIs_relay() {
		return is_relay;
	}

	public String getSender() {
		return sender;
	}

	public String getSender_phone() {
		return sender_phone;
	}

	public String getSender_addr() {
		return sender_addr;
	}

	public String getSender_addr_number() {
		return sender_addr_number;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiver_phone() {
		return receiver_phone;
	}

	public String getReceiver_addr() {
		return receiver_addr;
	}

	public String getReceiver_addr_number() {
		return receiver_addr_number;
	}

	public List<OrderSchedule> getOrder_schedule() {
		return order_schedule;
	}
}
