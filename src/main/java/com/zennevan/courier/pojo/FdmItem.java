/*
 * Holds one delivery order's fields as plain strings and ints. They are filled through setters and
 * read back through getters, with no parsing or validation. Most getters return the stored value
 * unchanged. The sender-name, receiver-name, pay-type-title and item-type-title getters instead
 * add a Chinese label in front and return null when the value is empty. getMax_kg returns 15 in
 * place of an unset zero. The class is Serializable, so writing an instance also needs every
 * element held in the phone list to be serializable.
 */
package com.zennevan.courier.pojo;

import com.zennevan.courier.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class FdmItem implements Serializable{

	/**
	 * 订单类型标记
	 */
	private int tag;
	/*** 支付方式***/
    private String pay_type;
	/*** 支付方式文字描述***/
    private String pay_type_title;
	/*** 寄件人名字 ***/
    private String send_name;
	/*** 寄件人电话 ***/
    private String send_phone;
	/*** 收件人名字 ***/
    private String reci_name;
	/*** 收件人电话 ***/
    private String reci_phone;
    private String send_items_time;
	/*** 订单支付金额***/
    private String pay_price;
	/*** 倒计时显示文本 ***/
    private String daojishi = "--:--";
    /**
     * Kept apart from order_sn; the two ids are stored and returned independently, and neither is
     * derived from the other.
     */
    private String order_id;
	/*** 订单编号***/
    private String order_sn;
    private String order_status;
    private String order_status_title;
    private String distance;
    private String dispatch_type;
	/*** 物品类型***/
    private String items_type;
	/*** 物品类型文字描述***/
    private String items_type_title;
    private String weight;
	/*** 取货日期***/
    private String take_items_time;
	/*** 取货类型 立即取货或者指定时间***/
    private String take_items_time_type;
    /**
     * Like pay_price and weight, this amount is a String, so any arithmetic needs parsing by the
     * caller.
     */
    private String order_amount;
	/*** 支持最大重量***/
    private int max_kg;
    private String create_time;
	/***是否是接力订单***/
    private int is_relay;
    /**
     * Starts as null until setPhoneLists is called.
     */
    private List<FdmPhoneList> phoneLists;
    private String order_branch_id;
    private String sender_addr;
    private String receiver_addr;
	/*** 发件人小区地址ID***/
	private String sender_addr_number;
	/*** 收件人小区地址ID ***/
	private String receiver_addr_number;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getPay_price() {
		return pay_price;
	}

	public void setPay_price(String pay_price) {
		this.pay_price = pay_price;
	}

	public String getReceiver_addr_number() {
		return receiver_addr_number;
	}

	public void setReceiver_addr_number(String receiver_addr_number) {
		this.receiver_addr_number = receiver_addr_number;
	}

	public String getSender_addr_number() {
		return sender_addr_number;
	}

	public void setSender_addr_number(String sender_addr_number) {
		this.sender_addr_number = sender_addr_number;
	}

	/*** 未设置时默认15***/
	public int getMax_kg() {
		// A stored 0, which is also the int default when the setter was never called, reads back
		// as 15; any other value, negatives included, is returned as is. For example, setMax_kg(0)
		// gives 15 and setMax_kg(20) gives 20.
		return max_kg==0?15:max_kg;
	}

	public void setMax_kg(int max_kg) {
		// Stores the raw value; the 15 fallback applies only on read, so an explicit 0 cannot be
		// told apart from never setting it.
		this.max_kg = max_kg;
	}

	public int getIs_relay() {
		return is_relay;
	}

	public void setIs_relay(int is_relay) {
		this.is_relay = is_relay;
	}

	public String getPay_type_title() {
		// A stored title of "X" yields "支付方式：X". When StringUtil.isEmpty judges the value empty,
		// the result is null rather than a bare label, so callers must handle null.
		if(!StringUtil.isEmpty(pay_type_title)){
			return "支付方式：" + pay_type_title;
		}
		return null;
	}

	public void setPay_type_title(String pay_type_title) {
		this.pay_type_title = pay_type_title;
	}

	public String getSend_name() {
		// Same pattern as the pay-type title: the label is added only to a non-empty sender name,
		// and an empty one gives null.
		if(!StringUtil.isEmpty(send_name)) {
			return "寄件人：" + send_name;
		}
		return null;
	}

	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}

	public String getSend_phone() {
		return send_phone;
	}

	public void setSend_phone(String send_phone) {
		this.send_phone = send_phone;
	}

	public String getReci_name() {
		// The receiver name gets its own label; an empty value gives null, not the bare label.
		if(!StringUtil.isEmpty(reci_name)) {
			return "收件人：" + reci_name;
		}
		return null;
	}

	public void setReci_name(String reci_name) {
		this.reci_name = reci_name;
	}

	public String getReci_phone() {
		// Phone numbers are returned raw, without the label that the name getters add.
		return reci_phone;
	}

	public void setReci_phone(String reci_phone) {
		this.reci_phone = reci_phone;
	}

	public String getDaojishi() {
		// Returns the initial "--:--" until setDaojishi is called. Setting null replaces that
		// placeholder with null.
		return daojishi;
	}

	public void setDaojishi(String daojishi) {
		this.daojishi = daojishi;
	}

	public List<FdmPhoneList> getPhoneLists() {
		// Returns the same list object that was stored, so changes made through the caller's
		// reference show up here and the other way round.
		return phoneLists;
	}

	public void setPhoneLists(List<FdmPhoneList> phoneLists) {
		this.phoneLists = phoneLists;
	}

	public String getOrder_branch_id() {
		return order_branch_id;
	}

	public void setOrder_branch_id(String order_branch_id) {
		this.order_branch_id = order_branch_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getDispatch_type() {
		return dispatch_type;
	}

	public void setDispatch_type(String dispatch_type) {
		this.dispatch_type = dispatch_type;
	}

	public String getTake_items_time_type() {
		return take_items_time_type;
	}

	public void setTake_items_time_type(String take_items_time_type) {
		this.take_items_time_type = take_items_time_type;
	}

	public String getTake_items_time() {
		return take_items_time;
	}

	public void setTake_items_time(String take_items_time) {
		this.take_items_time = take_items_time;
	}

	public String getSend_items_time() {
		return send_items_time;
	}

	public void setSend_items_time(String send_items_time) {
		this.send_items_time = send_items_time;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getSender_addr() {
		return sender_addr;
	}

	public void setSender_addr(String sender_addr) {
		this.sender_addr = sender_addr;
	}

	public String getReceiver_addr() {
		return receiver_addr;
	}

	public void setReceiver_addr(String receiver_addr) {
		this.receiver_addr = receiver_addr;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getItems_type() {
		return items_type;
	}

	public void setItems_type(String items_type) {
		this.items_type = items_type;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getOrder_status_title() {
		return order_status_title;
	}

	public void setOrder_status_title(String order_status_title) {
		this.order_status_title = order_status_title;
	}

	public String getItems_type_title() {
		// Unlike the other labelled getters, this one has no braces, but the behaviour is the
		// same: a label in front when non-empty, null otherwise.
		if(!StringUtil.isEmpty(items_type_title))
			return "物品类型：" + items_type_title;
		return null;
	}

	public void setItems_type_title(String items_type_title) {
		this.items_type_title = items_type_title;
	}
	
}
