/*
 * Orders SortModel items by sortLetters, with "#" entries forced after everything else. Neither
 * sortLetters value may be null.
 */
package com.zennevan.courier.util;

import com.zennevan.courier.pojo.SortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"（非字母开头）排在最后。
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		// Only one side is "#": that side sorts last, so "#" against "A" returns 1.
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		// Plain String order, which is case-sensitive, so "Z" sorts before "a".
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
