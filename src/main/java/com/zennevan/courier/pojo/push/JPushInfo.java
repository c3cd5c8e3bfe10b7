/*
 * The outer envelope of a custom push message, parsed from JSON. It holds header fields for
 * routing (action, platform, app) and text fields for display. The nested JPushData carries the
 * order- or location-specific payload.
 */
package com.zennevan.courier.pojo.push;

/**
 * 极光推送自定义消息（EXTRA_MESSAGE 的 JSON）。
 */
public class JPushInfo {

	private int type;
	private String action; // 动作
	private String platform; // 平台 ios/android
	private String app; // courier / all
	private String title; // 标题
	private String content; // 内容
	private JPushData data;

	public int getType() {
		return type;
	}

	public String getAction() {
		return action;
	}

	public String getPlatform() {
		return platform;
	}

	public String getApp() {
		return app;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public JPushData getData() {
		return data;
	}
}
