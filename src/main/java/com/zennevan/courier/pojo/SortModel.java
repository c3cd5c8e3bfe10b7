/*
 * Pairs a courier's id and name from the server with a sort key that only local code sets.
 * PinyinComparator reads sortLetters, so setSortLetters must run on every item before the list is
 * sorted.
 */
package com.zennevan.courier.pojo;

/**
 * 可分配的配送员，按拼音首字母排序（sortLetters 在本地设置）。
 */
public class SortModel {

	private String courier_id; // 配送员id
	private String courier_name; // 配送员姓名
	private String sortLetters; // 拼音首字母，非字母为#

	public String getCourier_id() {
		return courier_id;
	}

	public String getCourier_name() {
		return courier_name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
