/*
 * Binds platform order rows showing amount, time, shop, a platform letter, a collect icon, order
 * numbers, both addresses and two distances, each row with three buttons. The accept button sends
 * the order id to the server through HttpForServer together with the row position and the handler.
 * The two route buttons start RoutePlanActivity with start and end coordinates in a Bundle.
 * Coordinate strings pass through coordinate, and setInstance turns the computed distances into
 * metres or kilometres text.
 */
package com.zennevan.courier.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.RoutePlanActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.FormatUtil;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderPlatformAdapter extends BaseAdapter {

	/**
	 * The caller's list is held as is, not copied, so changes the caller makes to it show up on
	 * the next redraw.
	 */
	private List<OrderInfo> list;
	private Context context;
	private Handler handler;

	class ViewHolder {
		TextView tv_order_time;
		TextView tv_order_amount;
		TextView tv_shop_name;
		TextView tv_platform;
		ImageView img_dai;
		TextView tv_platform_sn;
		TextView tv_send_phone;
		TextView tv_receiver_phone;
		TextView tv_order_no;
		TextView tv_accept;
		TextView tv_send;
		TextView tv_send_from;
		TextView tv_instance_send;
		TextView tv_receive;
		TextView tv_send_to;
		TextView tv_instance_receive;
	}

	public OrderPlatformAdapter(Context context, List<OrderInfo> list,
			Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to refresh.
	 */
	public void setData(List<OrderInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so getView is never asked for a row.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId 0, so callers get no order from these; rows read the
		// order from list in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderInfo orderinfo = list.get(position);
		// The position is copied to a final local so the accept listener can pass it to the server
		// call.
		final int click_position = position;
		View rowView;
		ViewHolder viewHolder;
		// Views are looked up only on first inflation; recycled rows reuse the ViewHolder in their
		// tag.
		if (convertView == null) {
			rowView = LayoutInflater.from(context).inflate(
					R.layout.order_platform_item, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_order_time = (TextView) rowView
					.findViewById(R.id.tv_order_time);
			viewHolder.tv_order_amount = (TextView) rowView
					.findViewById(R.id.tv_order_amount);
			viewHolder.tv_shop_name = (TextView) rowView
					.findViewById(R.id.tv_shop_name);
			viewHolder.tv_platform = (TextView) rowView
					.findViewById(R.id.tv_platform);
			viewHolder.img_dai = (ImageView) rowView.findViewById(R.id.img_dai);
			viewHolder.tv_platform_sn = (TextView) rowView
					.findViewById(R.id.tv_platform_sn);
			viewHolder.tv_send_phone = (TextView) rowView
					.findViewById(R.id.tv_send_phone);
			viewHolder.tv_receiver_phone = (TextView) rowView
					.findViewById(R.id.tv_receiver_phone);
			viewHolder.tv_order_no = (TextView) rowView
					.findViewById(R.id.tv_order_no);
			viewHolder.tv_accept = (TextView) rowView
					.findViewById(R.id.tv_accept);
			viewHolder.tv_send = (TextView) rowView.findViewById(R.id.tv_send);
			viewHolder.tv_send_from = (TextView) rowView
					.findViewById(R.id.tv_send_from);
			viewHolder.tv_instance_send = (TextView) rowView
					.findViewById(R.id.tv_instance_send);
			viewHolder.tv_receive = (TextView) rowView
					.findViewById(R.id.tv_receive);
			viewHolder.tv_send_to = (TextView) rowView
					.findViewById(R.id.tv_send_to);
			viewHolder.tv_instance_receive = (TextView) rowView
					.findViewById(R.id.tv_instance_receive);

			rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
			viewHolder = (ViewHolder) rowView.getTag();
		}
		viewHolder.tv_order_amount.setText("订单金额: ￥"
				+ orderinfo.getActual_amount()); // 设置订单金额
		// An empty time shows the placeholder instead of a bare label.
		if (TextUtils.isEmpty(orderinfo.getCreate_time())) { //下单时间
			viewHolder.tv_order_time.setText("下单时间: 无");
		} else {
			viewHolder.tv_order_time.setText("下单时间: "
					+ orderinfo.getCreate_time());
		}
		viewHolder.tv_shop_name.setText(orderinfo.getFrom_name());
		// With no platform name the badge is hidden. Otherwise the badge shows, also in a recycled
		// row that hid it, with the name's first character.
		if (TextUtils.isEmpty(orderinfo.getPlatform_name())) {
			viewHolder.tv_platform.setVisibility(View.GONE);
		} else {
			viewHolder.tv_platform.setVisibility(View.VISIBLE);
			viewHolder.tv_platform.setText(orderinfo.getPlatform_name()
					.substring(0, 1));
		}
		if (orderinfo.getIs_collect() == 1) {
			viewHolder.img_dai.setVisibility(View.VISIBLE);
		} else {
			viewHolder.img_dai.setVisibility(View.GONE);
		}
		viewHolder.tv_platform_sn.setText("平 台 单  号: "
				+ orderinfo.getSerial_number());
		viewHolder.tv_send_phone.setText("发货人电话: " + orderinfo.getShop_phone());
		viewHolder.tv_receiver_phone.setText("收货人电话: "
				+ orderinfo.getReceive_phone());
		viewHolder.tv_order_no
				.setText("订    单    号: " + orderinfo.getOrder_sn());
		// Each tap sends a list holding just this one order id.
		viewHolder.tv_accept.setOnClickListener(new View.OnClickListener() { // 接单

					@Override
					public void onClick(View v) {
						List<Long> order_ids = new ArrayList<Long>();
						if (TextUtils.isEmpty(orderinfo.getOrder_id())) {
							ToastUtil.makeToastGravity(context, "订单号为空");
						} else {
							// A non-numeric id is caught here and reported with a toast instead of
							// reaching the server call.
							try {
								order_ids.add(Long.valueOf(orderinfo
										.getOrder_id()));
								// The constructor takes any Context, but this cast needs an
								// Activity; a fresh LoadingDialog is made on each tap.
								HttpForServer
										.getInstance()
										.orderConfirm(
												(Activity) context,
												order_ids,
												click_position,
												handler,
												new LoadingDialog());
							} catch (NumberFormatException e) {
								e.printStackTrace();
								ToastUtil.makeToastGravity(context, "订单号错误");
							}
						}
					}
				});
		// Route runs from the order's from-coordinates to its delivery coordinates.
		viewHolder.tv_send.setOnClickListener(new View.OnClickListener() { // 店铺到收货地址的路线

					@Override
					public void onClick(View v) {
						Intent intent_to = new Intent(context,
								RoutePlanActivity.class);
						Bundle bundle_to = new Bundle();
						// A missing coordinate goes as 0, which the route screen reports as a
						// wrong coordinate.
						bundle_to.putDouble(Contast.MAP_LATITUDE_START,
								coordinate(orderinfo.getFrom_latitude()));
						bundle_to.putDouble(Contast.MAP_LONGITUDE_START,
								coordinate(orderinfo.getFrom_longitude()));
						bundle_to.putDouble(Contast.MAP_LATITUDE_END,
								coordinate(orderinfo.getLatitude()));
						bundle_to.putDouble(Contast.MAP_LONGITUDE_END,
								coordinate(orderinfo.getLongitude()));
						intent_to.putExtras(bundle_to);
						context.startActivity(intent_to);
					}
				});
		// Starts from XJSApp.latitude and XJSApp.longitude as read at tap time, and ends at the
		// order's from-coordinates.
		viewHolder.tv_receive.setOnClickListener(new View.OnClickListener() { // 当前位置到店铺的路线

					@Override
					public void onClick(View v) {
						Intent intent_to = new Intent(context,
								RoutePlanActivity.class);
						Bundle bundle_to = new Bundle();
						bundle_to.putDouble(Contast.MAP_LATITUDE_START,
								XJSApp.latitude);
						bundle_to.putDouble(Contast.MAP_LONGITUDE_START,
								XJSApp.longitude);
						bundle_to.putDouble(Contast.MAP_LATITUDE_END,
								coordinate(orderinfo.getFrom_latitude()));
						bundle_to.putDouble(Contast.MAP_LONGITUDE_END,
								coordinate(orderinfo.getFrom_longitude()));
						intent_to.putExtras(bundle_to);
						context.startActivity(intent_to);
					}
				});
		// An empty address shows the placeholder "无" so the row never keeps a recycled address.
		if (TextUtils.isEmpty(orderinfo.getFrom_address())) {
			viewHolder.tv_send_from.setText("无");
		} else {
			viewHolder.tv_send_from.setText(orderinfo.getFrom_address());
		}

		if (TextUtils.isEmpty(orderinfo.getAddress())) {
			viewHolder.tv_send_to.setText("无");
		} else {
			viewHolder.tv_send_to.setText(orderinfo.getAddress());
		}
		// 添加两地的距离。
		double instance_tome = FormatUtil.getFormatDistance(
				coordinate(orderinfo.getFrom_latitude()),
				coordinate(orderinfo.getFrom_longitude()),
				coordinate(orderinfo.getLatitude()),
				coordinate(orderinfo.getLongitude()));
		// Both distances are computed on every getView. An empty or missing coordinate counts as
		// 0, which getFormatDistance reports as unknown. The shop distance starts from
		// XJSApp.latitude and longitude.
		double instance_toshop = FormatUtil.getFormatDistance(XJSApp.latitude,
				XJSApp.longitude,
				coordinate(orderinfo.getFrom_latitude()),
				coordinate(orderinfo.getFrom_longitude()));

		// The distance from XJSApp's position goes to tv_instance_send with model 1; the distance
		// between the two order points goes to tv_instance_receive with model 2.
		setInstance(viewHolder.tv_instance_send, instance_toshop, 1);
		setInstance(viewHolder.tv_instance_receive, instance_tome, 2);
		return rowView;
	}


	/**
	 * An empty or missing coordinate reads as 0, the value that stands for no coordinate.
	 */
	private static double coordinate(String value) {
		// Non-numeric text makes Double.parseDouble throw NumberFormatException, and getView does
		// not catch it.
		return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
	}

	/**
	 * Model 1 uses the shop label and every other model the second label; negative distances print
	 * as unknown.
	 */
	private void setInstance(TextView tv, double result, int model) {
		
		// ".#" allows at most one decimal and forces no integer digit. Parsing the text back to
		// double always prints at least one decimal. The decimal point is fixed, so the text
		// parses back whatever the device's locale.
		DecimalFormat format = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));

		if (model == 1) {
			if (result < 0) {
				tv.setText("距店: 未知");
			} else if (result > 1000) {
				// Example: 2345 becomes 2.345, formats as "2.3", and shows "2.3km".
				double instance = Double.parseDouble(format.format(result/1000));
				tv.setText("距店:" + instance + "km");
			} else {
				// Distances up to and including 1000 print as the raw double, e.g. 850 shows
				// "850.0m" and 1000 shows "1000.0m".
				tv.setText("距店:" + result + "m");
			}
		} else {
			if (result < 0) {
				tv.setText("距我: 未知");
			} else if (result > 1000) {
				// Same rounding as the model 1 branch, e.g. 1500 becomes 1.5 and shows "1.5km".
				double instance = Double
						.parseDouble(format.format(result/1000));
				tv.setText("距我:" + instance + "km");
			} else {
				tv.setText("距我:" + result + "m");
			}
		}

	}
}
