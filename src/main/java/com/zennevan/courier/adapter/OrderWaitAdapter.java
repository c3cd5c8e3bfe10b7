/*
 * Shows one row per shop, and each row holds only the shop name. The list from the constructor or
 * setData is used as given. Taps are handled by the screen that owns the list view.
 */
package com.zennevan.courier.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.pojo.ShopList;

/**
 * 待取单商家（school 首页）：每个有待取订单的商家一行，点一下由页面打开该商家的订单。
 */
public class OrderWaitAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ShopList> list;

	public OrderWaitAdapter(Context context, List<ShopList> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setData(List<ShopList> list) {
		// Swaps in the new list and asks the view to redraw. After that, getItem returns ShopList
		// entries from the new list.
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
		// Rows are reused and only the shop name is bound. Other ShopList fields must be read by
		// the caller through getItem.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_wait, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(list.get(position).getShop_name());
		return convertView;
	}
}
