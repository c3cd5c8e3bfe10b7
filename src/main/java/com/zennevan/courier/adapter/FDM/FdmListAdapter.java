/*
 * Shows FdmItem orders in a list whose rows change with flag: it picks the countdown title and
 * which action button appears, and a flag of 3 hides the countdown. getView reuses a row's Hodle
 * holder unless deleteCell marked it needInflate, then fills the row through top, middle and
 * bottom, which also attach click listeners. Clicks open an FdmListInDialog of a numbered type,
 * start the scan or detail activity, or call back into the hosting fragment by its concrete class.
 * deleteCell collapses a row with an animation and removes its item only when the animation ends.
 */
package com.zennevan.courier.adapter.FDM;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.FDM.FdmOrderInfoActivity;
import com.zennevan.courier.activities.MipcaActivityCapture;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.fragment.FDM.List.CompletedFragement;
import com.zennevan.courier.fragment.FDM.List.DistributionInFragment;
import com.zennevan.courier.fragment.FDM.List.TobedistributionFragment;
import com.zennevan.courier.pojo.FdmItem;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.widget.FDMDialog.FdmListInDialog;

import java.util.ArrayList;
import java.util.List;

public class FdmListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * notify stores the caller's list itself, so the removal in deleteCell also shrinks that list.
	 */
	private List<FdmItem> list;
	/**
	 * Only the most recently built dialog is kept, so dismiss closes that one only.
	 */
	private FdmListInDialog dialog;
	private BaseFragment fragment;
	private static final int ANIMATION_DURATION = 200;
	/**
	 * Sent to the detail activity and checked throughout top and middle to choose what each row
	 * shows.
	 */
	private int flag;

	public FdmListAdapter(BaseFragment fragment, int flag) {
		this.fragment = fragment;
		this.flag = flag;
		this.inflater = LayoutInflater.from(fragment.getContext());
		list = new ArrayList<FdmItem>();
	}

	/**
	 * A null list is ignored, but an empty one is taken and clears the rows.
	 */
	public void notify(List<FdmItem> data) {
		if (data == null)
			return;
		this.list = data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_fdm_list_item, null);
			setViewHolder(convertView);
		} else {
			// A row collapsed by deleteCell has a reduced height and GONE visibility, so reusing
			// it would show a hidden row; a fresh row is inflated instead.
			if (((Hodle) convertView.getTag()).needInflate) {
				convertView = inflater.inflate(R.layout.adapter_fdm_list_item, null);
				setViewHolder(convertView);
			}
		}
		final Hodle holder = (Hodle) convertView.getTag();
		final FdmItem item = list.get(position);
		// 顶部：下单时间、交接标识
		top(holder, item, position, convertView);
		// 中部时间设置：
		middle(holder, item, position);
		// 底部地址设置：
		bottom(holder, item, position);
		// 整个条目点击：进如订单详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(), FdmOrderInfoActivity.class);
				intent.putExtra("order_id", item.getOrder_id());
				intent.putExtra("flag", flag);
				// This is started from the activity with request code 11112, so the activity's
				// onActivityResult receives it. The handover scan goes through the fragment with
				// 11111.
				fragment.getActivity().startActivityForResult(intent, 11112);
			}
		});
		return convertView;
	}

	private void setViewHolder(View convertView) {
		Hodle holder = new Hodle();
		holder.fdm_create_time = (TextView) convertView.findViewById(R.id.fdm_create_time);
		holder.fdm_order_type = (TextView) convertView.findViewById(R.id.fdm_order_type);
		holder.fdm_order_count_text = (TextView) convertView.findViewById(R.id.fdm_order_count_text);
		holder.fdm_order_zhifu = (TextView) convertView.findViewById(R.id.fdm_order_zhifu);
		holder.fdm_order_count = (TextView) convertView.findViewById(R.id.fdm_order_count);
		holder.fdm_order_price = (TextView) convertView.findViewById(R.id.fdm_order_price);
		holder.fdm_order_get_time = (TextView) convertView.findViewById(R.id.fdm_order_get_time);
		holder.sendaddress = (TextView) convertView.findViewById(R.id.sendaddress);
		holder.reciaddress = (TextView) convertView.findViewById(R.id.reciaddress);
		holder.fdm_cancle_order = (ImageView) convertView.findViewById(R.id.fdm_cancle_order);
		holder.phone_to_courier = (ImageView) convertView.findViewById(R.id.phone_to_courier);
		holder.fdm_update_weight = (Button) convertView.findViewById(R.id.fdm_update_weight);
		holder.fdm_start_song = (Button) convertView.findViewById(R.id.fdm_start_song);
		holder.line_p = convertView.findViewById(R.id.line_p);
		holder.is_jiaojie = (TextView) convertView.findViewById(R.id.is_jiaojie);
		convertView.setTag(holder);
	}

	public void top(final Hodle holder, final FdmItem item, final int position, View convertView) {
		verification(holder.fdm_create_time, "下单时间：" + item.getCreate_time());
		if (item.getIs_relay() == 1) {
			holder.is_jiaojie.setVisibility(View.VISIBLE);
		} else {
			holder.is_jiaojie.setVisibility(View.GONE);
		}
		// 已完成订单不显示:
		if (flag == 3) {
			holder.fdm_order_count_text.setVisibility(View.GONE);
		} else {
			holder.fdm_order_count_text.setVisibility(View.VISIBLE);
		}
		// line_p is hidden for every row.
		holder.line_p.setVisibility(View.GONE);
		// 取消订单按钮：隐藏，点击时删除该条目
		holder.fdm_cancle_order.setVisibility(View.GONE);
		// The listener casts the host to TobedistributionFragment, so it needs that host type to
		// run.
		holder.fdm_cancle_order.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TobedistributionFragment) fragment).deleteItem(item.getOrder_branch_id(), position);
			}
		});
	}

	public void middle(final Hodle holder, final FdmItem item, final int position) {
		verification(holder.fdm_order_type, item.getItems_type_title() + " " + item.getWeight() + "公斤");
		// 设置时间标题：
		if (flag == 1) {
			holder.fdm_order_count_text.setText("剩余取件时间");
		} else if (flag == 2) {
			holder.fdm_order_count_text.setText("剩余送件时间");
		}
		verification(holder.fdm_order_zhifu, item.getPay_type_title());
		verification(holder.fdm_order_price, "订单金额：" + item.getOrder_amount());
		// Values longer than 17 characters lose their last three; for example, a 19-character
		// value keeps its first 16 characters.
		if (item.getTake_items_time() != null) {
			int len = item.getTake_items_time().length();
			if (len > 17) {
				holder.fdm_order_get_time.setText("预约取件：" + item.getTake_items_time().substring(0, len - 3));
			} else {
				holder.fdm_order_get_time.setText("预约取件：" + item.getTake_items_time());
			}
		}
		if (flag == 3) {
			holder.fdm_order_count.setVisibility(View.GONE);
		} else {
			holder.fdm_order_count.setVisibility(View.VISIBLE);
			// A missing countdown shows the placeholder "--:--" rather than leaving the previous
			// row's text in place.
			if (StringUtil.isEmpty(item.getDaojishi())) {
				holder.fdm_order_count.setText("--:--");
			} else {
				holder.fdm_order_count.setText(item.getDaojishi());
			}
		}
		// 修改重量按钮判断：
		if (flag == 1 && "10".equals(item.getDispatch_type())) {
			holder.fdm_update_weight.setVisibility(View.VISIBLE);
		} else {
			holder.fdm_update_weight.setVisibility(View.GONE);
		}
		holder.fdm_update_weight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog(holder, item, position, 2);
			}
		});
		// 开始配（交接/配送）按钮显示与隐藏：
		holder.fdm_start_song.setTag(0);
		// The button's tag is reset to 0 and the button hidden first, because a recycled row would
		// otherwise keep the old tag and text; with a tag of 0 a click does nothing.
		holder.fdm_start_song.setVisibility(View.GONE);
		if (flag == 1) {
			if ("20".equals(item.getDispatch_type()) && item.getIs_relay() == 1) {
				holder.fdm_start_song.setVisibility(View.VISIBLE);
				holder.fdm_start_song.setTag(2);
				holder.fdm_start_song.setText("交接");
			} else if ("10".equals(item.getDispatch_type())) {
				holder.fdm_start_song.setVisibility(View.VISIBLE);
				holder.fdm_start_song.setTag(1);
				holder.fdm_start_song.setText("开始配送");
			}
		} else if (flag == 2) {
			// With a flag of 2, the button is shown unless the dispatch type is "10" and the order
			// is a relay.
			if (!"10".equals(item.getDispatch_type()) || item.getIs_relay() != 1) {
				holder.fdm_start_song.setVisibility(View.VISIBLE);
				holder.fdm_start_song.setTag(3);
				holder.fdm_start_song.setText("配送完成");
			}
		}
		holder.fdm_start_song.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is read at click time, so the value set at the last bind decides the
				// action.
				int tag = (Integer) holder.fdm_start_song.getTag();
				// For a tag of 1: a relay with pay type "4" opens type 5, and any other relay
				// opens type 3. A non-relay with pay type "4" opens type 4, and any other
				// non-relay first sets the item's tag to 0 and then opens type 3.
				if (tag == 1) {
					// 配送：按是否交接与支付方式选择弹窗类型
					if (item.getIs_relay() == 1) {
						if ("4".equals(item.getPay_type())) {
							dialog(holder, item, position, 5);
						} else {
							dialog(holder, item, position, 3);
						}
					} else {
						if ("4".equals(item.getPay_type())) {
							dialog(holder, item, position, 4);
						} else {
							item.setTag(0);
							dialog(holder, item, position, 3);
						}
					}
				} else if (tag == 2) {
					// 交接：跳转扫描二维码：
					Intent intent = new Intent(fragment.getActivity(), MipcaActivityCapture.class);
					intent.putExtra("tag", 1);
					fragment.startActivityForResult(intent, 11111);
				} else if (tag == 3) {
					// A tag of 3 acts only when the host is DistributionInFragment. Pay type "4"
					// then opens type 3 and any other value opens type 4.
					if (fragment instanceof DistributionInFragment) {
						if ("4".equals(item.getPay_type())) {
							dialog(holder, item, position, 3);
						} else {
							dialog(holder, item, position, 4);
						}
					}
				}
			}
		});
	}

	/**
	 * Looks the item up by position; a relay under a flag of 1 gets type 5, and everything else
	 * gets type 4.
	 */
	public void dialog(int position) {
		FdmItem item = list.get(position);
		if (item.getIs_relay() == 1 && flag == 1) {
			dialog(null, item, position, 5);
		} else {
			dialog(null, item, position, 4);
		}
	}

	public void bottom(final Hodle holder, final FdmItem item, final int position) {
		// The address number is appended only when it is non-empty and not "无".
		if (!StringUtil.isEmpty(item.getSender_addr_number()) && !"无".equals(item.getSender_addr_number())) {
			verification(holder.sendaddress, item.getSender_addr() + item.getSender_addr_number());
		} else {
			verification(holder.sendaddress, item.getSender_addr());
		}
		if (!StringUtil.isEmpty(item.getReceiver_addr_number()) && !"无".equals(item.getReceiver_addr_number())) {
			verification(holder.reciaddress, item.getReceiver_addr() + item.getReceiver_addr_number());
		} else {
			verification(holder.reciaddress, item.getReceiver_addr());
		}
		holder.phone_to_courier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPhoneList is sent by the host's concrete class, and a host of any other class
				// gets nothing.
				if (fragment instanceof TobedistributionFragment) {
					((TobedistributionFragment) fragment).getPhoneList(position, item.getOrder_id());
				} else if (fragment instanceof DistributionInFragment) {
					((DistributionInFragment) fragment).getPhoneList(position, item.getOrder_id());
				} else if (fragment instanceof CompletedFragement) {
					((CompletedFragement) fragment).getPhoneList(position, item.getOrder_id());
				}
			}
		});
	}

	/**
	 * A null view is skipped, and a null or empty value becomes "".
	 */
	public void verification(TextView textView, String value) {
		if (textView != null) {
			value = StringUtil.isEmpty(value) ? "" : value;
			textView.setText(value);
		}
	}

	/**
	 * The type is stored on the item before the type 4 dialog is built with that item.
	 */
	public void switchDialog(FdmItem item, int position, int type) {
		item.setTag(type);
		dialog(null, item, position, 4);
	}

	/**
	 * Opens dialog type 1 for the given item.
	 */
	public void phoneDialog(FdmItem item, int position) {
		dialog(null, item, position, 1);
	}

	public void dialog(final Hodle holder, FdmItem item, final int position, int tag) {
		// Each call builds a new dialog and replaces the field, so a dialog opened earlier can no
		// longer be closed through dismiss.
		dialog = new FdmListInDialog(fragment.getActivity(), tag, item, position, fragment);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * The item is removed only when the animation ends, ANIMATION_DURATION milliseconds later, so
	 * index must still point at the same entry by then.
	 */
	public void deleteCell(final View v, final int index) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				list.remove(index);
				Hodle vh = (Hodle) v.getTag();
				if (vh != null) {
					// This marks the collapsed view so that getView inflates a new row instead of
					// reusing it.
					vh.needInflate = true;
				}
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		};
		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// The height is read once at the start; with 120 pixels, halfway through the animation
		// leaves 120 - 60 = 60.
		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the last frame the view is set to GONE rather than given a height of zero.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework that the animation resizes the view, since
				// the height changes each frame.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}

	/**
	 * The row's holder is stored as its tag; needInflate starts false and is set only by
	 * deleteCell.
	 */
	class Hodle {
		TextView fdm_create_time;
		TextView fdm_order_type;
		TextView fdm_order_count_text;
		TextView fdm_order_zhifu;
		TextView fdm_order_count;
		TextView fdm_order_price;
		TextView fdm_order_get_time;
		TextView sendaddress;
		TextView reciaddress;
		ImageView fdm_cancle_order;
		Button fdm_start_song;
		ImageView phone_to_courier;
		Button fdm_update_weight;
		View line_p;
		TextView is_jiaojie;
		boolean needInflate;
	}
}
