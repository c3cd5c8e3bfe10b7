/*
 * The data block of a custom push message. Gson-style reflection fills it, and type is the only
 * field with a setter, so it alone can be changed after parsing. The location fields together
 * describe when and how often to upload position.
 */
package com.zennevan.courier.pojo.push;

/**
 * 推送自定义消息中的 data。
 */
public class JPushData {

	private String order_id; // 订单id
	private int type; // 2 指派 3 追加 4 取消
	private String url; // apk下载地址
	private String style; // tips / pop
	private String message_id; // 消息id
	/**
	 * Given in seconds, whereas LocationInfo.interval is in milliseconds, so a value copied from
	 * here needs multiplying by 1000, e.g. 30 becomes 30000.
	 */
	private int location_upload_interval; // 定位上传间隔（秒）
	private boolean location_is_upload; // 是否上传定位
	/**
	 * A plain HHmm string such as "0830", not a parsed time.
	 */
	private String location_upload_time_start; // 开始时间 HHmm
	private String location_upload_time_end; // 结束时间 HHmm

	public String getOrder_id() {
		return order_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getStyle() {
		return style;
	}

	public String getMessage_id() {
		return message_id;
	}

	public int getLocation_upload_interval() {
		return location_upload_interval;
	}

	public boolean getLocation_is_upload() {
		return location_is_upload;
	}

	public String getLocation_upload_time_start() {
		return location_upload_time_start;
	}

	public String getLocation_upload_time_end() {
		return location_upload_time_end;
	}
}
