/*
 * Serializable bean for one dispatched order: ids, status, pickup and delivery times, addresses
 * with coordinates, amounts, weight, courier contact and display titles. Every field, including
 * money, distance, weight and coordinates, is held as a String, so callers parse numbers and dates
 * themselves and must handle null or malformed text. Getters and setters pass references straight
 * through with no checks. No serialVersionUID is declared, so Java derives one from the class
 * shape, and adding or removing a field makes earlier serialized copies unreadable.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

public class FDMOrerInfo implements Serializable {
    private String order_id; //订单id
    /**
     * Kept apart from order_id; setting one never changes the other.
     */
    private String order_branch_id; //派单id
    private String dispatch_type; //派单类型
    private String send_items_time; //配送最晚时间
    private String take_items_time_type; //取件时间类型
    /**
     * Raw text; any comparison with the current time needs the caller to parse it first.
     */
    private String take_items_time; //取件时间
    private String order_sn; //订单编号
    private String order_status; //订单切换状态
    private String sender_addr; //发货点地址
    private String receiver_addr; //收货地址
    /**
     * Kept as text, so no rounding or number format is applied here.
     */
    private String order_amount; //订单金额
    private String distance; //总配送里程
    private String weight; //重量
    private String create_time; //发布时间
    private String items_type; //商品类型
    private String pay_type; //支付方式
    /**
     * Title fields are stored apart from their code fields; setOrder_status doesn't change
     * order_status_title.
     */
    private String order_status_title;  //状态
    private String items_type_title;  //商品类型
    /**
     * Stored as received; nothing in this class recomputes it over time.
     */
    private String last_time;  // 倒计时
    /**
     * Coordinates are strings, so callers must parse them to numbers and handle null or empty
     * values.
     */
    private String sender_addr_latitude;  //发货点纬度
    private String sender_addr_longitude;  //发货点经度
    private String receiver_addr_latitude;  //收货地址纬度
    private String receiver_addr_longitude;  //收货地址经度
    /**
     * Flag held as text; no values are checked here.
     */
    private String is_relay;
    private String courier_name; //配送员
    private String courier_phone; //配送员电话
    /**
     * Also text, set and returned unchanged.
     */
    private String is_confim_order;
    private String pay_type_title; //付款类型
    /**
     * These number fields are stored apart from sender_addr and receiver_addr and set separately.
     */
    private String receiver_addr_number;// 收货地址
    private String sender_addr_number;// 发货地址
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

    /**
     * Explicit no-argument constructor leaving every field null; code that creates instances
     * through a no-argument constructor keeps working even if other constructors are added.
     */
    public FDMOrerInfo() {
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

    /**
     * Returns the weight text as set, possibly null; nothing converts it to a number.
     */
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
        return items_type_title;
    }

    public void setItems_type_title(String items_type_title) {
        this.items_type_title = items_type_title;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getSender_addr_latitude() {
        return sender_addr_latitude;
    }

    public void setSender_addr_latitude(String sender_addr_latitude) {
        this.sender_addr_latitude = sender_addr_latitude;
    }

    public String getSender_addr_longitude() {
        return sender_addr_longitude;
    }

    public void setSender_addr_longitude(String sender_addr_longitude) {
        this.sender_addr_longitude = sender_addr_longitude;
    }

    public String getReceiver_addr_latitude() {
        return receiver_addr_latitude;
    }

    public void setReceiver_addr_latitude(String receiver_addr_latitude) {
        this.receiver_addr_latitude = receiver_addr_latitude;
    }

    public String getReceiver_addr_longitude() {
        return receiver_addr_longitude;
    }

    public void setReceiver_addr_longitude(String receiver_addr_longitude) {
        this.receiver_addr_longitude = receiver_addr_longitude;
    }

    public String getIs_relay() {
        return is_relay;
    }

    public void setIs_relay(String is_relay) {
        this.is_relay = is_relay;
    }

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getCourier_phone() {
        return courier_phone;
    }

    public void setCourier_phone(String courier_phone) {
        this.courier_phone = courier_phone;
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

    /**
     * Returns the text unchanged, null until set.
     */
    public String getIs_confim_order() {
        return is_confim_order;
    }

    public void setIs_confim_order(String is_confim_order) {
        this.is_confim_order = is_confim_order;
    }

    public String getPay_type_title() {
        return pay_type_title;
    }

    /**
     * Replaces only the title; pay_type stays as it was.
     */
    public void setPay_type_title(String pay_type_title) {
        this.pay_type_title = pay_type_title;
    }
}
