/*
 * Holds summary counts and money totals as plain fields: int order counts by stage, double
 * amounts, and a separate pair of fdm_ totals. The fields are filled through setters and read back
 * unchanged, with no totals computed here.
 */
package com.zennevan.courier.pojo;

import java.io.Serializable;

public class StatsInfo implements Serializable {

	/** 总订单数 **/
	private int total_order_number;
	/**
	 * Confirm, delivery, finish and cancel counts sit beside total_order_number, but nothing here
	 * checks that they add up to it.
	 */
	private int total_confirm_number;
	private int total_delivery_number;
	private int total_finish_number;
	private int total_cancel_number;
	
	/**
	 * Money totals are doubles, so a value like 0.1 is stored only approximately; round or format
	 * it before showing or comparing it.
	 */
	private double total_order_amount;
	private double total_collect_amount;
	private double total_plus_amount;
	/*** 总完成订单数***/
	private int fdm_total_finish_number;
	/*** 总背客的配送费***/
	private double fdm_total_plus_amount;
	public int getTotal_order_number() {
		return total_order_number;
	}
	public void setTotal_order_number(int total_order_number) {
		this.total_order_number = total_order_number;
	}
	public int getTotal_confirm_number() {
		return total_confirm_number;
	}
	public void setTotal_confirm_number(int total_confirm_number) {
		this.total_confirm_number = total_confirm_number;
	}
	public int getTotal_delivery_number() {
		return total_delivery_number;
	}
	public void setTotal_delivery_number(int total_delivery_number) {
		this.total_delivery_number = total_delivery_number;
	}
	public int getTotal_finish_number() {
		return total_finish_number;
	}
	public void setTotal_finish_number(int total_finish_number) {
		this.total_finish_number = total_finish_number;
	}
	public int getTotal_cancel_number() {
		return total_cancel_number;
	}
	public void setTotal_cancel_number(int total_cancel_number) {
		this.total_cancel_number = total_cancel_number;
	}
	public double getTotal_order_amount() {
		return total_order_amount;
	}
	public void setTotal_order_amount(double total_order_amount) {
		this.total_order_amount = total_order_amount;
	}
	public double getTotal_collect_amount() {
		return total_collect_amount;
	}
	public void setTotal_collect_amount(double total_collect_amount) {
		this.total_collect_amount = total_collect_amount;
	}
	public double getTotal_plus_amount() {
		return total_plus_amount;
	}
	public void setTotal_plus_amount(double total_plus_amount) {
		this.total_plus_amount = total_plus_amount;
	}
	/**
	 * The fdm_ counters are kept apart from the general totals above, and this class never adds
	 * one set into the other.
	 */
	public int getFdm_total_finish_number() {
		return fdm_total_finish_number;
	}
	public void setFdm_total_finish_number(int fdm_total_finish_number) {
		this.fdm_total_finish_number = fdm_total_finish_number;
	}
	public double getFdm_total_plus_amount() {
		return fdm_total_plus_amount;
	}
	public void setFdm_total_plus_amount(double fdm_total_plus_amount) {
		this.fdm_total_plus_amount = fdm_total_plus_amount;
	}
	
}
