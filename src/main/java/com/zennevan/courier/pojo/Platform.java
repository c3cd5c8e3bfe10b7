/*
 * Holds a platform's id and name, with getters only. A freshly constructed instance leaves both
 * fields null, which is how "no platform" travels between screens.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

/**
 * 第三方平台（平台选择页以 Intent extra "platform" 传回，故可序列化）。
 * new Platform() 表示不选平台。
 */
public class Platform implements Serializable {
	private static final long serialVersionUID = 1L;

	private String platform_id; // 平台id
	private String platform_name; // 平台名称

	public String getPlatform_id() {
		return platform_id;
	}

	public String getPlatform_name() {
		return platform_name;
	}
}
