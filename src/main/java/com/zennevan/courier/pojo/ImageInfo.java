/*
 * Holds a captcha key together with its image encoded as base64 text. It is read-only once filled.
 */
package com.zennevan.courier.pojo;

/**
 * 图片验证码：key 与 base64 图片。
 */
public class ImageInfo {

	private String captcha_key; // 验证码key
	private String captcha_base64; // base64图片

	public String getCaptcha_key() {
		return captcha_key;
	}

	public String getCaptcha_base64() {
		return captcha_base64;
	}
}
