/*
 * Binds a list of OrderSchedule entries to the rows of a track list. setData swaps in a new list
 * and asks the list view to redraw, and getView then fills one row per entry from the list held at
 * that moment. Each row's title view gets one of five background colours that repeat by position,
 * and the other fields are shown, hidden or blanked depending on whether their values are empty.
 */
package com.zennevan.courier.adapter.FDM;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.pojo.OrderSchedule;
import com.zennevan.courier.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FdmInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<OrderSchedule> orderScheduleList;
	
	/**
	 * Backgrounds are picked as clolrs[position % 5], so this order repeats every five rows; for
	 * example, position 7 gets index 2, the third colour.
	 */
	private int[] clolrs = {R.color.fdm_list_item_j_bg,R.color.fdm_list_item_s_bg,R.color.fdm_list_item_z_bg,R.color.fdm_list_item_q_bg,R.color.fdm_list_item_w_bg};

	public FdmInfoAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		orderScheduleList = new ArrayList<OrderSchedule>();
	}

	/**
	 * Null or empty input returns before any change, so the rows already shown stay on screen;
	 * this method cannot clear the list.
	 */
	public void setData(List<OrderSchedule> orderScheduleList) {
		if (orderScheduleList == null || orderScheduleList.size() == 0)
			return;
		this.orderScheduleList = orderScheduleList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderScheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderScheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so the five views are looked up by id on every call, even for a
		// recycled row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_fdm_info_track,
					null);
		}
		TextView fdm_info_list_statu = (TextView) convertView
				.findViewById(R.id.fdm_info_list_statu);
		TextView fdm_info_list_time = (TextView) convertView
				.findViewById(R.id.fdm_info_list_time);
		TextView fdm_info_list_money = (TextView) convertView
				.findViewById(R.id.fdm_info_list_money);
		TextView fdm_info_list_name = (TextView) convertView
				.findViewById(R.id.fdm_info_list_name);
		TextView fdm_info_list_phone = (TextView) convertView
				.findViewById(R.id.fdm_info_list_phone);
		OrderSchedule temp = orderScheduleList.get(position);
		fdm_info_list_statu.setBackgroundResource(clolrs[position % 5]);
		// The title is shown only when it is longer than two characters, else the row's title
		// is cleared. It is passed to StringUtil.toMultiLine with 4.
		if (!StringUtil.isEmpty(temp.getOrder_schedule_title())
				&& temp.getOrder_schedule_title().length() > 2) {
			fdm_info_list_statu.setText(StringUtil.toMultiLine(
					temp.getOrder_schedule_title(), 4));
		} else {
			fdm_info_list_statu.setText("");
		}
		if (!StringUtil.isEmpty(temp.getDate())) {
			fdm_info_list_time.setText(temp.getDate());
		} else {
			fdm_info_list_time.setText("");
		}
		// The raw string is shown, not the parsed float, so "5.00" is displayed as "5.00". A zero
		// value or one that fails to parse hides the view instead.
		if (!StringUtil.isEmpty(temp.getAdd_price())) {
			try {
				float addPrice = Float.parseFloat(temp.getAdd_price());
				if (addPrice == 0) {
					fdm_info_list_money.setVisibility(View.GONE);
				} else {
					fdm_info_list_money.setText("补收：" + temp.getAdd_price());
					fdm_info_list_money.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				fdm_info_list_money.setVisibility(View.GONE);
			}

		} else {
			fdm_info_list_money.setVisibility(View.GONE);
		}
		// An empty courier name hides the view entirely, while an empty phone value only blanks
		// its text.
		if (!StringUtil.isEmpty(temp.getCourier_name())) {
			fdm_info_list_name.setVisibility(View.VISIBLE);
			fdm_info_list_name.setText("小飞侠：" + temp.getCourier_name());
		} else {
			fdm_info_list_name.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(temp.getCourier_phone())) {
			fdm_info_list_phone.setText("联系方式：" + temp.getCourier_phone());
		} else {
			fdm_info_list_phone.setText("");
		}
		// This runs after the phone text is set, so a non-empty msg replaces the phone line in
		// that row.
		if (!StringUtil.isEmpty(temp.getMsg())) {
			fdm_info_list_phone.setText(temp.getMsg());
		}
		return convertView;
	}

}
