/*
 * Lists orders as rows that show the order number and the delivery address behind fixed labels.
 * The adapter starts empty, and setListData replaces its contents as a whole.
 */
package com.zennevan.courier.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.pojo.OrderInfo;

/**
 * 异常订单：没有坐标、地图上无法标注的订单，列在地图的弹出框里。
 */
public class OrderListMapExceptionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts as an empty list so getCount works before any data arrives.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();

	public OrderListMapExceptionAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setListData(List<OrderInfo> list) {
		// Replaces the reference and asks the view to redraw. Passing null makes the next getCount
		// throw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_map_exception, parent, false);
		}
		// Rows hold no state of their own, so both text fields are rewritten for every position.
		OrderInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_order_sn)).setText("订单编号：" + info.getOrder_sn());
		((TextView) convertView.findViewById(R.id.tv_address)).setText("收货地址：" + info.getAddress());
		return convertView;
	}
}
