/*
 * Shows the caller's list of push messages as item_message rows. Recycled rows are reused, and
 * title, creation time and content are written into each row every time it is shown.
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
import com.zennevan.courier.pojo.push.JPushReciver;

/**
 * 消息列表：title, time and content of each message. It shows the screen's own list, which the screen refills and
 * then calls notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The adapter keeps the caller's list reference and does not copy it. A null list makes
	 * getCount throw.
	 */
	private List<JPushReciver> list;

	public MessageAdapter(Context context, List<JPushReciver> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		// Row ids are just positions, so they do not follow a message when the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false so that the list view attaches the row itself.
			// Recycled rows skip this step and are overwritten below.
			convertView = inflater.inflate(R.layout.item_message, parent, false);
		}
		JPushReciver message = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_message_title)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.tv_message_time)).setText(message.getCreate_time());
		((TextView) convertView.findViewById(R.id.tv_message_content)).setText(message.getContent());
		return convertView;
	}
}
