/*
 * Serializable holder pairing an order id with a map of OrderInfo keyed by string; with no
 * serialVersionUID declared, Java derives one from the class shape.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;
import java.util.Map;

public class CacheBean implements Serializable{
    private String order_Id;
    private Map<String, OrderInfo> order_map;

    public String getOrder_Id() {
        return order_Id;
    }

    public void setOrder_Id(String order_Id) {
        this.order_Id = order_Id;
    }

    public Map<String, OrderInfo> getOrder_map() {
        return order_map;
    }

    public void setOrder_map(Map<String, OrderInfo> order_map) {
        this.order_map = order_map;
    }
}
