/*
 * Collects registration input across several screens. Each screen calls the setters for its own
 * fields and passes the whole object on. Most fields are write-only here: only motuo and
 * experience have getters. The other values are read only when the object is serialized for
 * submission.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

/**
 * 注册资料，在注册各页间以 Intent extra "registerUserInfo" 传递，故可序列化；
 * 由 HttpForServer.addCourier 提交。
 */
public class RegisterUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String phone; // 手机号
	private String captcha_key; // 验证码key
	private String captcha_content; // 短信验证码
	private String new_password; // 密码
	private String repeat_password; // 确认密码
	private String name; // 姓名
	/**
	 * An int rather than a string, so it reads 0 until setAge is called, while the unset string
	 * fields stay null.
	 */
	private int age; // 年龄
	private String address; // 地址
	private String idNo; // 身份证号
	/**
	 * Stored as the strings "1" and "2" rather than a boolean; this and experience are the only
	 * fields that can be read back through a getter.
	 */
	private String motuo; // 是否有电动车 1有 2没有
	private String experience; // 是否有配送经验 1有 2没有

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCaptcha_key(String captcha_key) {
		this.captcha_key = captcha_key;
	}

	public void setCaptcha_content(String captcha_content) {
		this.captcha_content = captcha_content;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

	public void setRepeat_password(String repeat_password) {
		this.repeat_password = repeat_password;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getMotuo() {
		return motuo;
	}

	public void setMotuo(String motuo) {
		this.motuo = motuo;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}
}
