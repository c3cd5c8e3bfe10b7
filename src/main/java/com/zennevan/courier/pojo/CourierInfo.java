/*
 * Serializable bean for a courier's profile: id, name, phone, branch, type and work status,
 * several of them paired with a separate title string. Fields are private, and the getters and
 * setters pass values straight through with no checks or conversion. toString builds a one-line
 * text form.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

public class CourierInfo implements Serializable {
    /**
     * Fixed version id: serialized copies stay readable across changes that Java serialization
     * treats as compatible, as long as this value is kept.
     */
    private static final long serialVersionUID = 1L;

    private String courier_id; //id

    private String courier_name; //名称

    private String courier_phone; //电话号码

    private String branch_id; //所属站点id

    private String branch_name; //站点名称

    private String type; //配送员工种类型

    private String work_status; //配送员工作状态

    /**
     * Set independently of type; nothing here derives one from the other.
     */
    private String type_title; //配送员工种类型

    /**
     * Set independently of work_status; the two can drift apart if only one setter is called.
     */
    private String work_status_title; //配送员工作状态

    /**
     * 是否取派件
     */
    private int is_open;

    /**
     * 是否取派件  字符串
     */
    private String is_open_title;
    /**
     * 当前骑手所处的配送类型
     */
    private String logic_type;

    /**
     * Held as text rather than a boolean, so callers compare strings.
     */
    private String is_brancher; //是否是网点

    public String getCourier_id() {
        return courier_id;
    }

    public void setCourier_id(String courier_id) {
        this.courier_id = courier_id;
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

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWork_status() {
        return work_status;
    }

    public void setWork_status(String work_status) {
        this.work_status = work_status;
    }

    public String getType_title() {
        return type_title;
    }

    public void setType_title(String type_title) {
        this.type_title = type_title;
    }

    public String getWork_status_title() {
        return work_status_title;
    }

    public void setWork_status_title(String work_status_title) {
        this.work_status_title = work_status_title;
    }

    /**
     * Returns 0 until set, because int fields default to 0, while the string fields default to
     * null.
     */
    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    /**
     * Separate text form of is_open; setIs_open doesn't update it.
     */
    public String getIs_open_title() {
        return is_open_title;
    }

    public void setIs_open_title(String is_open_title) {
        this.is_open_title = is_open_title;
    }

    public String getLogic_type() {
        return logic_type;
    }

    public void setLogic_type(String logic_type) {
        this.logic_type = logic_type;
    }

    public String getIs_brancher() {
        return is_brancher;
    }

    public void setIs_brancher(String is_brancher) {
        this.is_brancher = is_brancher;
    }

    @Override
    public String toString() {
        // String values are quoted and is_open is printed bare; unset fields show as null.
        return "CourierInfo{" +
                "courier_id='" + courier_id + '\'' +
                ", courier_name='" + courier_name + '\'' +
                ", courier_phone='" + courier_phone + '\'' +
                ", branch_id='" + branch_id + '\'' +
                ", branch_name='" + branch_name + '\'' +
                ", type='" + type + '\'' +
                ", work_status='" + work_status + '\'' +
                ", type_title='" + type_title + '\'' +
                ", work_status_title='" + work_status_title + '\'' +
                ", is_open=" + is_open +
                ", is_open_title='" + is_open_title + '\'' +
                ", logic_type='" + logic_type + '\'' +
                '}';
    }
}
