/*
 * The single in-app message object shared by push handling and the message screens. Code that
 * builds one by hand uses the setters before putting it into a broadcast, Bundle or Intent. The
 * message list and detail instead fill the same fields reflectively. Serialization copies every
 * non-transient field, so the nested CourierInfo goes along and must itself be serializable.
 */
package com.zennevan.courier.pojo.push;

import com.zennevan.courier.pojo.CourierInfo;
import java.io.Serializable;

/**
 * 应用内的推送/消息：广播 extra "XJSMSG"、Bundle "XJSNMSG"、extra "recevier" 中传递，故可序列化；
 * 消息列表与消息详情也由 Gson 填充。
 * type：2 指派 3 追加 4 取消 5 新订单 6 消息 7 更新 8 定位参数 9 指派单入缓存 10 配送员信息。
 */
public class JPushReciver implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * An int code here, unlike JPushInfo.app, which is a string.
	 */
	private int app; // 2 飞到门通知
	private String title; // 标题
	private String content; // 内容
	/**
	 * Camel-case, unlike order_id in JPushData, so a JSON key "order_id" would not fill this field
	 * by name.
	 */
	private String orderId; // 订单id
	private String url; // apk下载地址
	private String style; // tips / pop
	private String message_id; // 消息id
	private String create_time; // 时间
	private CourierInfo info; // 配送员信息

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getApp() {
		return app;
	}

	public void setApp(int app) {
		this.app = app;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	/**
	 * The only getter without a matching setter, so this value arrives only when the object is
	 * filled from parsed JSON.
	 */
	public String getCreate_time() {
		return create_time;
	}

	public CourierInfo getInfo() {
		return info;
	}

	public void setInfo(CourierInfo info) {
		this.info = info;
	}
}
