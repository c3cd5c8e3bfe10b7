/*
 * Serializable holder pairing an order id with a sub-action string, both set and read through
 * plain accessors without validation or defaults.
 */
package com.zennevan.courier.pojo.push;

import java.io.Serializable;

public class JPushObj2Data implements Serializable{

    private String order_id;
    private String sub_action;

    public String getSub_action() {
        return sub_action;
    }

    public void setSub_action(String sub_action) {
        this.sub_action = sub_action;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
