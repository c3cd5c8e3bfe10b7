/*
 * One notification extra: title, content and a nested JPushObj2Data payload, read through getters
 * only. Java serialization also walks the nested object, so a non-null data value must itself be
 * serializable for the Intent extra to work.
 */
package com.zennevan.courier.pojo.push;

import java.io.Serializable;

/**
 * 飞到门通知的附加信息（EXTRA_EXTRA 的每一项），以 Intent extra "order_message" 传递，故可序列化。
 */
public class JPushObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title; // 标题
	private String content; // 内容
	private JPushObj2Data data;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public JPushObj2Data getData() {
		return data;
	}
}
