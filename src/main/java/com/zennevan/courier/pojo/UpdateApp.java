/*
 * Update information with getters only. is_reload carries the update mode as a string code, not a
 * boolean.
 */
package com.zennevan.courier.pojo;

/**
 * 应用更新信息。
 */
public class UpdateApp {

	private String description; // 更新说明
	private String file; // apk下载地址
	private String is_reload; // 1 强制更新 2 可选

	public String getDescription() {
		return description;
	}

	public String getFile() {
		return file;
	}

	public String getIs_reload() {
		return is_reload;
	}
}
