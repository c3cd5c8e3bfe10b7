/*
 * Shows couriers the orders waiting for dispatch and lets them filter by platform, cash on
 * delivery, order number and phone tail. Creating the view requests the platform list, and its
 * reply builds a row of one-letter toggle buttons. Search and pull-to-refresh request page 1,
 * while load-more requests the next page. Every server reply arrives as a message to one Handler,
 * which replaces or extends order_list, advances currentPage and decides whether more pages can
 * load. Delivery and error replies can also slide a row away and drop that order by id.
 */
package com.zennevan.courier.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.adapter.OrderConfirmAdapter;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.pojo.Platform;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.XListView.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 待派单订单
 */
public class OrderConfirmFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private TextView tv_search;
	private LinearLayout ll_platform;
	private CheckBox ck_is_collection;
	private EditText et_order_id;
	private EditText et_phone;
	private XListView lv_order;

	private OrderConfirmAdapter adapter;

	private List<TextView> img_list = new ArrayList<TextView>();
	private List<OrderInfo> order_list = new ArrayList<OrderInfo>();

	/**
	 * Set only when search is tapped: 1 when the box is checked, 2 when not, and 0 before the
	 * first search.
	 */
	private int is_collect;// 货到付款
	private String serial_number;// 平台单号
	private String tail_number;// 手机尾号
	private String platform_id;// 平台id
	/**
	 * Holds the next page to request; each successful list reply adds one to it.
	 */
	private int currentPage = 1; // 分页

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_order_confirm, container, false);
		initView(rootView);
		// Only the platform list loads here; orders load on the first refresh or search.
		getPlatformList();
		return rootView;
	}

	private void initView(View view) {
		ll_platform = (LinearLayout) view.findViewById(R.id.ll_platform);
		ck_is_collection = (CheckBox) view.findViewById(R.id.ck_is_collection);
		et_order_id = (EditText) view.findViewById(R.id.et_order_id);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		lv_order = (XListView) view.findViewById(R.id.lv_order);
		lv_order.initUI("");
		// Load-more starts disabled and is switched on by the Handler once a reply shows more
		// pages.
		lv_order.setPullLoadEnable(false);
		lv_order.setPullRefreshEnable(true);
		lv_order.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the Handler replace the list instead of appending.
				currentPage = 1;
				getWaitOrderList(currentPage);
			}

			@Override
			public void onLoadMore() {
				// currentPage was already advanced by the previous reply, so this fetches the
				// following page.
				getWaitOrderList(currentPage);
			}
		});

	}

	private void getPlatformList() {
		HttpForServer.getInstance().getPlatformList(getActivity(), handler, null);
	}

	private void getWaitOrderList(int currentPage) {
		// The filters are the values captured at the last search plus the current platform toggle;
		// the cast means the fragment must sit inside MainActivity for its loading dialog.
		HttpForServer.getInstance().getWaitOrderList(getActivity(), serial_number, is_collect, "20,99", tail_number,
				platform_id, 2, currentPage, handler, ((MainActivity) getActivity()).loadingDialog);
	}

	/**
	 * Built with the no-argument constructor, the Handler runs handleMessage on the thread that
	 * constructed the fragment.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.PLATFORMSUCCESS:// 平台列表
				List<Platform> list = (List<Platform>) msg.obj;
				// A null or empty platform list leaves the existing buttons as they are.
				if (list != null && list.size() > 0) {
					addPlatform(list);
				}
				break;
			case Contast.GET_WAIT_ORDER_LIST_SUCCESS:// 待派单订单列表
				// Page 1 replaces the list and builds a new adapter over it (over the emptied list
				// when the reply has none). Later pages are appended to the same list.
				if (currentPage == 1) {
					// The old adapter still holds this list, so clearing and notifying empties the
					// view before the list object may be swapped for the reply's.
					order_list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (msg.obj != null) {
						order_list = (List<OrderInfo>) msg.obj;
					}
					adapter = new OrderConfirmAdapter(getActivity(), order_list, handler);
					lv_order.setAdapter(adapter);
				} else {
					// Later pages append msg.obj to the existing list and hand it back to the same
					// adapter.
					order_list.addAll((List<OrderInfo>) msg.obj);
					adapter.setData(order_list);
				}
				currentPage = currentPage + 1;
				lv_order.stopLoadMore();
				lv_order.stopRefresh();
				// msg.arg1 is compared as the last page number: with arg1 = 3, the reply for page
				// 3 makes currentPage 4, which exceeds 3, so load-more is turned off.
				if (currentPage > msg.arg1) {
					lv_order.setPullLoadEnable(false);
				} else {
					lv_order.setPullLoadEnable(true);
				}
				break;
			case Contast.FLAG_ERROR:
				processResult(msg);
				break;
			case Contast.DELIVERY_SUCCESS:// 开始配送
				processResult(msg);
				// The order is found by its id rendered as text, marked with status 30 and cached
				// under the delivery key.
				OrderInfo order = AndroidUtil.getObjFromList(order_list, msg.getData().getLong("id") + "");
				order.setOrder_status(30);
				XJSCache.getXJSCache().put(XJSCache.Keys.delivery + "", order);
				ToastUtil.makeToastGravity(getActivity(),"开始配送");
				break;
			case Contast.FLAG_NO_NET:// 返回400时停止刷新和加载更多
				// Only an arg1 of 400 stops the refresh and load-more indicators; other codes
				// leave them running.
				if (msg.arg1 == 400) {
					lv_order.stopRefresh();
					lv_order.stopLoadMore();
				}
				break;
			case Contast.GET_WAIT_ORDER_LIST_FAIL:// 停止刷新和加载更多
				lv_order.stopRefresh();
				lv_order.stopLoadMore();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			currentPage = 1;
			is_collect = ck_is_collection.isChecked() ? 1 : 2;
			serial_number = et_order_id.getText().toString();
			tail_number = et_phone.getText().toString();
			getWaitOrderList(currentPage);
			break;

		}
	}

	private void addPlatform(List<Platform> list) {
		// The row and img_list are rebuilt from scratch on each platform reply, so no earlier
		// buttons or selection survive.
		ll_platform.removeAllViews();
		img_list.clear();
		for (int i = 0; i < list.size(); i++) {
			final Platform p = list.get(i);
			if (p != null) {
				try {
					// A platform id that is not a number throws NumberFormatException, which is
					// caught, so that platform gets no button.
					final int platform_id_temp = Integer.valueOf(p.getPlatform_id());
					final TextView iv = new TextView(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 18;
					// The first button gets a left margin of 26 and the rest 32.
					if (i == 0) {
						params.leftMargin = 26;
					} else {
						params.leftMargin = 32;
					}
					params.bottomMargin = 18;
					iv.setLayoutParams(params);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping a selected button clears it and empties platform_id; tapping
							// any other button tags it 1 so changeImgBground selects it. Example:
							// tap A, then B, and B ends selected, A is cleared, and platform_id
							// holds B's id.
							platform_id = platform_id_temp + "";
							if(v.isSelected()) {
								iv.setSelected(false);
								platform_id = "";
							}else {
								iv.setTag(1);
							}
							changeImgBground();
						}
					});
					// The label is the first character of the platform name.
					iv.setText(p.getPlatform_name().substring(0, 1));
					iv.setTextColor(getResources().getColor(R.color.download_line));
					iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.platform_selector));
					ll_platform.addView(iv);
					img_list.add(iv);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A tag of 1 marks the button just tapped. The loop selects it, turns its text white and
	 * resets its tag to 0, while every other button is deselected and greyed, so at most one stays
	 * selected after each pass.
	 */
	private void changeImgBground() {
		for (int i = 0; i < img_list.size(); i++) {
			TextView iv = img_list.get(i);
			if (iv.getTag() != null && Integer.valueOf(iv.getTag().toString()) == 1) {
				iv.setSelected(true);
				iv.setTextColor(getResources().getColor(R.color.white));
				img_list.get(i).setTag(0);
			} else {
				iv.setTextColor(getResources().getColor(R.color.download_line));
				img_list.get(i).setSelected(false);
			}
		}

	}

	@Override
	public void fragmentCallBack(JPushReciver recevier) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Contast.isJie is true from resume until stop.
		Contast.isJie = true;
	}

	/**
	 * The bundle's id and msg.arg1 name the row to remove; an id of 0 or a position of -1 leaves
	 * the list untouched. Otherwise a listener that removes the order by id is registered first,
	 * and then the slide-out at that position starts.
	 */
	private void processResult(Message msg) {
		final long id = msg.getData().getLong("id");
		final int position = msg.arg1;
		if (id == 0 || position == -1) {
			return;
		} else {
			lv_order.setOnMoveLeftDeleteListener(new XListView.InterfaceLeftMoveDelete() {
				@Override
				public void moveDeleteView(int position) {
					removeItemById(id);
				}
			});
			lv_order.autoLeftMoveDisAppear(position);
		}
	}

	/**
	 * Compares each order_id parsed as a long with id, removes the first match, refreshes the
	 * adapter and stops.
	 */
	public void removeItemById(long id) {
		for (Iterator<OrderInfo> iterator = order_list.iterator(); iterator.hasNext();) {
			OrderInfo order = iterator.next();
			if ((Long.valueOf(order.getOrder_id())).longValue() == id) {
				iterator.remove();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Contast.isJie = false;
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the platform filter lets a recreated view start unfiltered, matching its newly
		// built unselected buttons.
		platform_id = "";
	}
}
