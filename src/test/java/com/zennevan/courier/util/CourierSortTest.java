package com.zennevan.courier.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zennevan.courier.pojo.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The courier list's order: first pinyin letter as CourierActivity.filledData sets it, then PinyinComparator. */
public class CourierSortTest {

	@Test
	public void couriersSortByPinyinLetterWithOthersLast() {
		String[] names = {"张三", "8号", "王五", "阿明", "李四", "_x", "Bob", "周六"};
		ArrayList<SortModel> list = new ArrayList<SortModel>();
		CharacterParser parser = CharacterParser.getInstance();
		for (String name : names) {
			SortModel m = new Gson().fromJson("{\"courier_name\":\"" + name + "\"}", SortModel.class);
			// the server's couriers come through Gson; the letter as CourierActivity.filledData sets it
			String s = parser.getSelling(m.getCourier_name()).substring(0, 1).toUpperCase();
			m.setSortLetters(s.matches("[A-Z]") ? s : "#");
			list.add(m);
		}
		Collections.sort(list, new PinyinComparator());
		List<String> order = new ArrayList<String>();
		for (SortModel m : list) {
			order.add(m.getSortLetters() + m.getCourier_name());
		}
		assertEquals("[A阿明, BBob, L李四, W王五, Z张三, Z周六, #8号, #_x]", order.toString());
	}
}
