/*
 * Title and phone number pair for an order's contacts. The fixed serialVersionUID keeps already
 * serialized instances readable after compatible field changes.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

/**
 * 飞到门订单的联系电话：标题与号码。FdmItem（Serializable）持有它的列表，故可序列化。
 */
public class FdmPhoneList implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title; // 标题
	private String value; // 电话号码

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
