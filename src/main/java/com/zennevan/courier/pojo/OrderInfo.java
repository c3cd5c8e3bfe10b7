/*
 * Order record passed between screens and cached whole, so every field, including the product
 * list, must serialize. Most fields are read-only, but status, status title and the check flag can
 * be changed locally after loading. Field names mirror the response keys and must not be renamed,
 * including misspelled ones.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 鲜急送订单（由 Gson 填充）。以 Intent/Bundle extra 传递、存于 CacheBean，故可序列化。
 * order_status：10 新订单 20 待配送 30 配送中 40 已完成 99 已取消。坐标与时间都是字符串。
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric in content but stored as a string, so compare it with equals, not ==.
	 */
	private String order_id; // 订单id（数字）
	private String order_sn; // 订单编号
	private String serial_number; // 流水号
	private int order_status; // 订单状态
	private String order_status_title; // 状态标题
	private String order_amount; // 订单金额
	private String actual_amount; // 实收金额
	private String order_plus; // 配送费
	/**
	 * Stays 0 when the key is absent, which is neither of the two listed values.
	 */
	private int is_collect; // 1 代收 2 不代收
	/**
	 * A string, so the own-order check is "0".equals(platform_id).
	 */
	private String platform_id; // 0 自有订单，其他为平台
	private String platform_name; // 平台名称
	private String platform_sn; // 平台单号
	private String show_message; // 提示
	private String from_name; // 商家名称
	private String from_phone; // 商家电话
	private String from_address; // 商家地址
	private String from_latitude; // 商家纬度
	private String from_longitude; // 商家经度
	private String shop_phone; // 店铺电话
	private String receive_name; // 收货人
	private String receive_phone; // 收货人电话
	private String address; // 收货地址
	private String latitude; // 收货纬度
	private String longitude; // 收货经度
	private String create_time; // 下单时间 yyyy-MM-dd HH:mm:ss
	/**
	 * May hold the literal text 无 instead of a time, so check for it before parsing with the
	 * create_time pattern.
	 */
	private String expire_time; // 过期时间，可为 无
	/**
	 * The spelling matches the response key, and correcting it would leave the field null.
	 */
	private String comfirm_time; // 接单时间
	private String confirm_name; // 接单人
	private String confirm_phone; // 接单人电话
	private String delivery_time; // 开始配送时间
	private String courier_name; // 配送员
	private String courier_phone; // 配送员电话
	private String arrive_time; // 送达时间
	private String cancel_time; // 取消时间
	private String cancel_type_title; // 取消原因
	/**
	 * Serializing an OrderInfo succeeds only if every OrderDetailShop in this list is itself
	 * Serializable; otherwise Java serialization throws NotSerializableException.
	 */
	private List<OrderDetailShop> list; // 商品
	/**
	 * Not needed from the response and false unless set. It is serialized with the order, so a
	 * selection survives being passed in an extra or cached.
	 */
	private boolean check; // 界面勾选

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public int getOrder_status() {
		return order_status;
	}

	/**
	 * When changing the status locally, also set order_status_title so the code and its label stay
	 * consistent.
	 */
	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public String getOrder_status_title() {
		return order_status_title;
	}

	public void setOrder_status_title(String order_status_title) {
		this.order_status_title = order_status_title;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getActual_amount() {
		return actual_amount;
	}

	public String getOrder_plus() {
		return order_plus;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public String getPlatform_name() {
		return platform_name;
	}

	public String getPlatform_sn() {
		return platform_sn;
	}

	public String getShow_message() {
		return show_message;
	}

	public String getFrom_name() {
		return from_name;
	}

	public String getFrom_phone() {
		return from_phone;
	}

	public String getFrom_address() {
		return from_address;
	}

	public String getFrom_latitude() {
		return from_latitude;
	}

	public String getFrom_longitude() {
		return from_longitude;
	}

	public String getShop_phone() {
		return shop_phone;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public String getReceive_phone() {
		return receive_phone;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public String getComfirm_time() {
		return comfirm_time;
	}

	public String getConfirm_name() {
		return confirm_name;
	}

	public String getConfirm_phone() {
		return confirm_phone;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	public String getCourier_name() {
		return courier_name;
	}

	public String getCourier_phone() {
		return courier_phone;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public String getCancel_time() {
		return cancel_time;
	}

	public String getCancel_type_title() {
		return cancel_type_title;
	}

	public List<OrderDetailShop> getList() {
		return list;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
