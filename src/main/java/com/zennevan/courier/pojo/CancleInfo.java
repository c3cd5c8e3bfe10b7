/*
 * Serializable pair of an integer reject type and its title text; the two setters are independent,
 * so nothing keeps the pair in step.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

public class CancleInfo implements Serializable {

    private int reject_type;
    private String reject_type_title;

    public int getReject_type() {
        return reject_type;
    }

    public void setReject_type(int reject_type) {
        this.reject_type = reject_type;
    }

    public String getReject_type_title() {
        return reject_type_title;
    }

    public void setReject_type_title(String reject_type_title) {
        this.reject_type_title = reject_type_title;
    }
}
