/*
 * Serializable holder for a single captcha key string, set and read without checks.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

public class SMSInfo implements Serializable {

	private String captcha_key;

	public String getCaptcha_key() {
		return captcha_key;
	}

	public void setCaptcha_key(String captcha_key) {
		this.captcha_key = captcha_key;
	}
}
