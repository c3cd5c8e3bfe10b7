/*
 * Holds one shop line of an order detail: a shop number and name plus an item's number, name,
 * count, price, discount and memo. Every field is a String, passed through the getters and setters
 * unchanged.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

/**
 * Only String fields, so default Java serialization writes every field with no custom handling.
 */
public class OrderDetailShop implements Serializable{

	/*** 店铺编号***/
	private String shop_outer_sn;
	/*** 店铺名***/
	private String shop_outer_name;
	/*** 商品编号 ***/
	private String item_outer_sn;
	/*** 商品名称***/
	private String item_outer_name;
	/*** 商品份数***/
	private String item_outer_number;
	/*** 商品价格***/
	private String item_outer_price;
	/*** 商品优惠***/
	private String item_outer_discount;
	/*** 商品备注***/
	private String item_outer_memo;
	public String getShop_outer_sn() {
		return shop_outer_sn;
	}
	public void setShop_outer_sn(String shop_outer_sn) {
		this.shop_outer_sn = shop_outer_sn;
	}
	public String getShop_outer_name() {
		return shop_outer_name;
	}
	public void setShop_outer_name(String shop_outer_name) {
		this.shop_outer_name = shop_outer_name;
	}
	public String getItem_outer_sn() {
		return item_outer_sn;
	}
	public void setItem_outer_sn(String item_outer_sn) {
		this.item_outer_sn = item_outer_sn;
	}
	public String getItem_outer_name() {
		return item_outer_name;
	}
	public void setItem_outer_name(String item_outer_name) {
		this.item_outer_name = item_outer_name;
	}
	/**
	 * The count is a String; callers must parse it before any arithmetic, because this class
	 * neither converts nor validates it.
	 */
	public String getItem_outer_number() {
		return item_outer_number;
	}
	public void setItem_outer_number(String item_outer_number) {
		this.item_outer_number = item_outer_number;
	}
	/**
	 * Price and discount are also Strings, so combining them into a payable amount is left
	 * entirely to the caller.
	 */
	public String getItem_outer_price() {
		return item_outer_price;
	}
	public void setItem_outer_price(String item_outer_price) {
		this.item_outer_price = item_outer_price;
	}
	public String getItem_outer_discount() {
		return item_outer_discount;
	}
	public void setItem_outer_discount(String item_outer_discount) {
		this.item_outer_discount = item_outer_discount;
	}
	public String getItem_outer_memo() {
		return item_outer_memo;
	}
	public void setItem_outer_memo(String item_outer_memo) {
		this.item_outer_memo = item_outer_memo;
	}
}
