/*
 * Binds order rows for a list, each showing receiver, amounts, order numbers, a platform badge,
 * order time, address and either an action area or a status label. setListData copies the given
 * orders into the adapter's own list, refreshes the view and, once a fragment and a tab index are
 * set, writes a count into that fragment's tab indicator. Tapping a row opens the detail screen
 * for its order. Tapping the action area sends a server request; for collect-on-delivery orders it
 * first shows a confirmation dialog, and mPosition and mInfo carry the pending row from that tap
 * to onConfirm.
 */
package com.zennevan.courier.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.OrderDetailsActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.fragment.OrderListFragment;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.ShowDialog;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.widget.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter implements ShowDialog.IShowDialog {
	private List<OrderInfo> list = new ArrayList<>();
	private Activity context;
	private Handler handler;
	private OrderListFragment fragment;
	/**
	 * Tab index of this list in the fragment's indicator; -1 leaves the indicator untouched, and
	 * the action click only reacts when it is 0 or 1.
	 */
	private int which = -1;
	private ShowDialog showDialog;
	/**
	 * Row waiting for dialog confirmation, and its order; -1 means none.
	 */
	private int mPosition = -1;
	/**
	 * Kept beside mPosition for onConfirm; only mPosition is reset after a submit.
	 */
	private OrderInfo mInfo;

	/**
	 * Set this before setListData, otherwise the tab badge is skipped.
	 */
	public void setWhich(int which) {
		this.which = which;
	}

	/**
	 * Registers this adapter as the listener of the one dialog it reuses for every row.
	 */
	public OrderListAdapter(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
		showDialog = new ShowDialog(context);
		showDialog.setIShowDialog(this);
	}

	public void setOrderListFragment(OrderListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * A null list is ignored and the current rows stay. The rows are refreshed before the early
	 * return, so a missing fragment or tab index only skips the badge; passing 5 orders writes
	 * "5".
	 */
	public void setListData(List<OrderInfo> list) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
			if (fragment == null || which <= -1) {
				return;
			}
			ViewPagerIndicatorView pageView = fragment
					.getViewPagerIndicatorView();
			if (pageView != null) {
				pageView.setMessage(which, list.size() + "");
			}
		}
	}

	/**
	 * The badge shows sum unless it is 0: sum 12 with 5 rows writes "12", sum 0 with 5 rows writes
	 * "5".
	 */
	public void setListData(List<OrderInfo> list, int sum) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
			if (fragment == null || which <= -1) {
				return;
			}
			ViewPagerIndicatorView pageView = fragment
					.getViewPagerIndicatorView();
			if (pageView != null) {
				if (sum != 0) {
					pageView.setMessage(which, sum + "");
				} else {
					pageView.setMessage(which, list.size() + "");
				}
			}
		}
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
		// The id is the position, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are looked up only when a row is first inflated; a recycled row reuses the Holder
		// stored in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_order_listitem, null);
			holder.tv_cliect_name = (TextView) convertView
					.findViewById(R.id.tv_cliect_name);
			holder.img_dai = (ImageView) convertView.findViewById(R.id.img_dai);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_typeId = (TextView) convertView
					.findViewById(R.id.tv_typeId);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_orderId = (TextView) convertView
					.findViewById(R.id.tv_orderId);
			holder.tv_shopName = (TextView) convertView
					.findViewById(R.id.tv_shopName);
			holder.order_date = (TextView) convertView
					.findViewById(R.id.order_date);
			holder.order_time = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.order_address = (TextView) convertView
					.findViewById(R.id.order_address);
			holder.tv_pei = (TextView) convertView.findViewById(R.id.tv_pei);
			holder.ll_pei = (LinearLayout) convertView
					.findViewById(R.id.ll_pei);
			holder.tv_lable = (TextView) convertView.findViewById(R.id.tv_lable);
			holder.tv_line_right = (TextView) convertView.findViewById(R.id.tv_line_right);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final OrderInfo info = list.get(position);
		// The listener is set again on every bind so a recycled row opens the order it now shows,
		// captured in the final info.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailsActivity.class);
				intent.putExtra("orderInfo", info);
				context.startActivity(intent);
			}
		});
		// Every field below is set only for a non-null order.
		if (info != null) {
			holder.tv_cliect_name.setText("收货姓名：" + info.getReceive_name());
			holder.tv_phone.setText("收货电话：" + info.getReceive_phone());
			holder.tv_price.setText("订单金额：￥" + info.getOrder_amount());
			holder.tv_orderId.setText("订单编号：" + info.getOrder_sn());
			holder.tv_typeId.setText("平台单号：" + info.getSerial_number());
			// An empty value or the placeholder "无" hides the line. Both branches set visibility
			// so a recycled row that hid it shows it again.
			if (StringUtil.isEmpty(info.getSerial_number())
					|| "无".equals(info.getSerial_number())) {
				holder.tv_typeId.setVisibility(View.GONE);
			} else {
				holder.tv_typeId.setVisibility(View.VISIBLE);
			}

			if (StringUtil.isEmpty(info.getReceive_name())
					|| "无".equals(info.getReceive_name())) {
				holder.tv_cliect_name.setVisibility(View.GONE);
			} else {
				holder.tv_cliect_name.setVisibility(View.VISIBLE);
			}

			if (StringUtil.isEmpty(info.getReceive_phone())
					|| "无".equals(info.getReceive_phone())) {
				holder.tv_phone.setVisibility(View.GONE);
			} else {
				holder.tv_phone.setVisibility(View.VISIBLE);
			}

			// INVISIBLE keeps the icon's space, so the row layout does not shift between orders.
			if (info.getIs_collect() == 1) {
				holder.img_dai.setVisibility(View.VISIBLE);
			} else {
				holder.img_dai.setVisibility(View.INVISIBLE);
			}
			// Platform ids "1" to "4" each get their own drawable with the text cleared; any other
			// id gets a generic drawable and the first character of the platform name.
			if ("1".equals(info.getPlatform_id())) {
				holder.tv_type.setBackgroundResource(R.drawable.ic_elm);
				holder.tv_type.setText("");
			} else if ("2".equals(info.getPlatform_id())) {
				holder.tv_type.setBackgroundResource(R.drawable.ic_mtwm);
				holder.tv_type.setText("");
			} else if ("3".equals(info.getPlatform_id())) {
				holder.tv_type.setBackgroundResource(R.drawable.ic_taodd);
				holder.tv_type.setText("");
			} else if ("4".equals(info.getPlatform_id())) {
				holder.tv_type.setBackgroundResource(R.drawable.ic_bdwm);
				holder.tv_type.setText("");
			} else {
				holder.tv_type.setBackgroundResource(R.drawable.ic_yjjx);
				String text = info.getPlatform_name();
				if(!TextUtils.isEmpty(text)){
					holder.tv_type.setText(text.substring(0, 1));
				}
			}
			holder.tv_shopName.setText(info.getFrom_name());

			// create_time needs a space, else indexOf gives -1 and substring throws. The date is
			// the text before the first space; the time runs from that space, which is kept, to
			// three characters before the end, so a trailing "HH:mm:ss" shows as " HH:mm".
			String date = info.getCreate_time().substring(0,
					info.getCreate_time().indexOf(" "));
			String time = info.getCreate_time().substring(
					info.getCreate_time().indexOf(" "),
					info.getCreate_time().length() - 3);
			holder.order_date.setText("下单时间：" + date);
			holder.order_time.setText(time);
			holder.order_address.setText("配送地址：" + info.getAddress());
			Log.e("",
					"===ccccccccccc==>>>" + info.getOrder_status());

			// Statuses 20 and 30 show the action area with its label; 40 and 99 hide it and show a
			// coloured status label and the right-hand line instead.
			if (info.getOrder_status() == 20) {
				holder.tv_pei.setText("配送");
				holder.tv_pei.setVisibility(View.VISIBLE);
				holder.ll_pei.setVisibility(View.VISIBLE);
				holder.tv_lable.setVisibility(View.GONE);
				holder.tv_line_right.setVisibility(View.GONE);
			} else if (info.getOrder_status() == 30) {
				holder.tv_pei.setText("配送完成");
				holder.tv_pei.setVisibility(View.VISIBLE);
				holder.ll_pei.setVisibility(View.VISIBLE);
				holder.tv_lable.setVisibility(View.GONE);
				holder.tv_line_right.setVisibility(View.GONE);
			} else if (info.getOrder_status() == 40) {
				holder.tv_pei.setVisibility(View.GONE);
				holder.ll_pei.setVisibility(View.GONE);
				holder.tv_lable.setVisibility(View.VISIBLE);
				holder.tv_lable.setText("完成配送");
				holder.tv_lable.setBackgroundColor(context.getResources().getColor(R.color.text_bg1));
				holder.tv_line_right.setVisibility(View.VISIBLE);
			} else if (info.getOrder_status() == 99) {
				holder.tv_pei.setVisibility(View.GONE);
				holder.ll_pei.setVisibility(View.GONE);
				holder.tv_lable.setVisibility(View.VISIBLE);
				holder.tv_lable.setText("订单取消");
				holder.tv_lable.setBackgroundColor(context.getResources().getColor(R.color.text_bg2));
				holder.tv_line_right.setVisibility(View.VISIBLE);
			}
			holder.ll_pei.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status 20 only acts on tab 0 and status 30 only on tab 1, so the same row
					// does nothing when shown on another tab.
					if (info.getOrder_status() == 20
							&& OrderListAdapter.this.which == 0) {
						// The order id must parse as a long, or Long.valueOf throws, and context
						// must be a BaseActivity for the loadingDialog cast.
						HttpForServer.getInstance().startSendOrder(context,
								Long.valueOf(info.getOrder_id()), "", "", "",
								position, handler,
								((BaseActivity) context).loadingDialog);
					} else if (info.getOrder_status() == 30
							&& OrderListAdapter.this.which == 1) {
						if (info.getIs_collect() == 1) {
							// The isShowing check keeps a second tap from replacing the pending
							// row while the dialog is open.
							if (showDialog != null && !showDialog.isShowing()) {
								mPosition = position;
								mInfo = info;
								showDialog.show("是否代收", "确定", "取消", "是否已代收"
										+ info.getActual_amount() + "元");
							}
						} else {
							// Orders without collection skip the dialog and submit straight away.
							HttpForServer.getInstance().submitOrderStatus(
									context, handler, position,
									Long.valueOf(info.getOrder_id()),
									info.getAddress(),
									((BaseActivity) context).loadingDialog);
						}
					}
				}
			});
		}

		return convertView;
	}

	class Holder {
		public TextView tv_typeId;
		public TextView tv_cliect_name;
		public TextView tv_phone;
		public TextView tv_price;
		public TextView tv_shopName;
		public ImageView img_dai;
		public TextView tv_type;
		public TextView tv_orderId;
		public TextView order_date;
		public TextView order_time;
		public TextView order_address;
		public TextView tv_pei;
		public LinearLayout ll_pei;
		public TextView tv_lable;
		public TextView tv_line_right;
	}

	@Override
	public void onConfirm() {
		// Only a pending row is submitted; resetting mPosition afterwards keeps a repeated confirm
		// from sending it twice.
		if(mPosition != -1){
			OrderInfo info = mInfo;
			if (info != null) {
				// 代收
				HttpForServer.getInstance().submitOrderStatus(
						context, handler, mPosition,
						Long.valueOf(info.getOrder_id()),
						info.getAddress(),
						((BaseActivity) context).loadingDialog);
				mPosition = -1;
			}
		}
	}

	@Override
	public void onCancle() {
	}
}
