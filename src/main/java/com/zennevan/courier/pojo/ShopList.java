/*
 * A shop's id and name with getters only, filled reflectively from parsed data.
 */
package com.zennevan.courier.pojo;

/**
 * 有待接订单的商家（school 类型首页）。
 */
public class ShopList {

	private String shop_id; // 商家id
	private String shop_name; // 商家名称

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}
}
