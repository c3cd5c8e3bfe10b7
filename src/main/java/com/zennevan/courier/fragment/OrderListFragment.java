/*
 * Shows a courier's orders on three swipeable tabs: pending (status "20"), delivering ("30") and
 * finished ("40,99,98"). Each tab has its own XListView, adapter and backing list. The orderStatus
 * field records the active tab, and most refreshes, page loads, handler results and push events
 * are routed by it to the matching list. A refresh is served from XJSCache when that tab's
 * app-wide init flag is set and isUploadOrder is false; otherwise page 1 is requested from
 * HttpForServer. The shared handler then fills the lists, updates the cache and flags, and calls
 * initAdapter. onCreateView must run before onResume and the other callbacks, because they use the
 * list views it creates.
 */
package com.zennevan.courier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.activities.OrderMapActivity;
import com.zennevan.courier.adapter.OrderListAdapter;
import com.zennevan.courier.cache.XJSCache;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.inter.IFragmentCallBack;
import com.zennevan.courier.pojo.CourierInfo;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.XListView.XListView;
import com.zennevan.courier.util.widget.ViewPagerIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends BaseFragment implements XListView.IXListViewListener,
		IFragmentCallBack,MainActivity.NetChangeCallBack {
	private ViewPagerIndicatorView pageView;
	private View rootView;
	private OrderListAdapter adapter_1;
	private OrderListAdapter adapter_2;
	private OrderListAdapter adapter_3;
	private List<OrderInfo> list_1 = new ArrayList<OrderInfo>();
	private List<OrderInfo> list_2 = new ArrayList<OrderInfo>();
	private List<OrderInfo> list_3 = new ArrayList<OrderInfo>();

	/**
	 * Set by switchOrder and sent with each order request: 2 on the pending tab, 0 on the other
	 * two.
	 */
	private int order_logic_type = 2;
	/**
	 * gt_order_id is sent with the next page request. It holds the id of the last order in list_1
	 * for non-city couriers on the pending tab, and "0" otherwise. logic_type is re-read in
	 * onResume and is null when no courier info exists.
	 */
	private String gt_order_id = "0", logic_type;
	/**
	 * page is the last page requested; pages is the page total (msg.arg1) from the last successful
	 * pending or finished result.
	 */
	private int page = 1, pages = 0;
	private XListView listView_1, listView_2, listView_3;
	private TextView tv_map, tv_no_net, list_hint_1, list_hint_2, list_hint_3;
	/**
	 * Status filter string; every comparison in this class matches exactly "20", "30" or
	 * "40,99,98".
	 */
	private String orderStatus = "20";
	/**
	 * When true, onRefresh skips the cache and asks the server. initAdapter sets it after data is
	 * shown, as does a reconnect. switchOrder and onResume clear it, so the next refresh may use
	 * the cache.
	 */
	private boolean isUploadOrder = false;

	/**
	 * Null until onCreateView has run.
	 */
	public ViewPagerIndicatorView getViewPagerIndicatorView() {
		return pageView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused. It is detached from any previous parent
		// first, because a view cannot be added to a second parent. initView still rebuilds the
		// pages and adapters on every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_list,
					container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		pageView = (ViewPagerIndicatorView) rootView
				.findViewById(R.id.viewpager_indicator_view);

		// Views are rebuilt on the pending tab, and listView_1.initUI receives this value.
		orderStatus = "20";
		initView();
		((MainActivity)getActivity()).setNetChangeCallBack(this);
		return rootView;
	}

	/**
	 * Builds the pending page and adds it to map under its tab title; the map's insertion order
	 * becomes the tab order. Load-more stays off until a server result reports more pages.
	 */
	void page_1(Map<String, View> map) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_view_page_1, null);
		map.put("待配送", v);
		listView_1 = (XListView) v.findViewById(R.id.xlistview_page_1);
		list_hint_1 = (TextView) v.findViewById(R.id.list_hint_1);
		list_hint_1.setText("暂无待配送的订单");
		list_hint_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These are the same calls switchOrder uses to reset the header and start a
				// refresh, so tapping the hint retries the load.
				listView_1.isHeaderViewHeight();
				listView_1.setMScrollBack();
				listView_1.autoPullRefresh();
			}
		});
		// Only this list receives the status string; the other two get null.
		listView_1.initUI(orderStatus);
		adapter_1 = new OrderListAdapter(getActivity(),handler);
		adapter_1.setOrderListFragment(this);
		adapter_1.setWhich(0);
		listView_1.setAdapter(adapter_1);

		listView_1.setPullLoadEnable(false);
	}

	/**
	 * Builds the delivering page. Load-more is never enabled here because the handler fetches
	 * every page of this tab in a chain.
	 */
	void page_2(Map<String, View> map) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_view_page_2, null);
		map.put("配送中", v);
		listView_2 = (XListView) v.findViewById(R.id.xlistview_page_2);
		list_hint_2 = (TextView) v.findViewById(R.id.list_hint_2);
		list_hint_2.setText("暂无配送中的订单");
		list_hint_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView_2.isHeaderViewHeight();
				listView_2.setMScrollBack();
				listView_2.autoPullRefresh();
			}
		});
		listView_2.initUI(null);
		adapter_2 = new OrderListAdapter(getActivity(),handler);
		adapter_2.setOrderListFragment(this);
		adapter_2.setWhich(1);
		listView_2.setAdapter(adapter_2);
		listView_2.setPullLoadEnable(false);

	}

	/**
	 * Builds the finished page; its load-more state is set from server results and remembered in
	 * XJSApp.isLoadMoreCom.
	 */
	void page_3(Map<String, View> map) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_view_page_3, null);
		map.put("已完成", v);
		listView_3 = (XListView) v.findViewById(R.id.xlistview_page_3);
		list_hint_3 = (TextView) v.findViewById(R.id.list_hint_3);
		list_hint_3.setText("暂无已完成的订单");
		list_hint_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView_3.isHeaderViewHeight();
				listView_3.setMScrollBack();
				listView_3.autoPullRefresh();
			}
		});
		listView_3.initUI(null);
		adapter_3 = new OrderListAdapter(getActivity(),handler);
		adapter_3.setOrderListFragment(this);
		adapter_3.setWhich(2);
		listView_3.setAdapter(adapter_3);
		listView_3.setPullLoadEnable(false);

	}

	/**
	 * 初始化组件
	 */
	void initView() {
		tv_no_net = (TextView) rootView.findViewById(R.id.tv_no_net);
		tv_map = (TextView) rootView.findViewById(R.id.tv_map);
		// Opens the map with the delivering orders. The cast works because list_2 is an ArrayList,
		// which is Serializable.
		tv_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), OrderMapActivity.class);
				i.putExtra("orders", (Serializable) list_2);
				startActivity(i);
			}
		});
		// LinkedHashMap keeps insertion order, so tab indexes 0, 1 and 2 in onPageChange match the
		// branches of switchOrder.
		Map<String, View> map = new LinkedHashMap<String, View>();
		page_1(map);
		page_2(map);
		page_3(map);
		pageView.setupLayout(map);

		pageView.setIPageChangeListener(new ViewPagerIndicatorView.IPageChange() {
			@Override
			public void onPageChange(int index) {
				// A tab change restarts paging and hides the map button until initAdapter shows
				// delivering data.
				page = 1;
				tv_map.setVisibility(View.GONE);
				switchOrder(index);
			}
		});

		listView_1.setXListViewListener(this);
		listView_2.setXListViewListener(this);
		listView_3.setXListViewListener(this);
	}

	/**
	 * Marks the data as loaded so the next pull goes to the server, stops every spinner, and hands
	 * the active tab's list to its adapter. The map button is shown only on the delivering tab and
	 * only when it has at least one order.
	 */
	private void initAdapter() {
		isUploadOrder = true;
		onLoad();
		if (orderStatus.equals("20")) {
			adapter_1.setListData(list_1, list_1.size());
			setVisibleHint(list_hint_1, list_1, false);
		} else if (orderStatus.equals("30")) {
			adapter_2.setListData(list_2, list_2.size());
			if (list_2.size() == 0) {
				tv_map.setVisibility(View.GONE);
			} else {
				tv_map.setVisibility(View.VISIBLE);
			}
			setVisibleHint(list_hint_2, list_2, false);
		} else if (orderStatus.equals("40,99,98")) {
			adapter_3.setListData(list_3, list_3.size());
			setVisibleHint(list_hint_3, list_3, false);
		}
	}

	/**
	 * An empty list shows the hint. With isClickable true it shows a retry text and tapping it
	 * refreshes; with false it shows "no orders" and ignores taps. A non-empty list hides the
	 * hint, and null arguments do nothing.
	 */
	private void setVisibleHint(TextView textView, List<OrderInfo> list,boolean isClickable) {
		if(textView != null && list != null){
			if (list.size() == 0) {
				if (isClickable) {
					textView.setText("网络异常，点击重试");
				} else {
					textView.setText("暂无订单");
				}
				textView.setClickable(isClickable);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * IXListViewListener
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// All three lists are cleared, but only the active one is refilled, here or later by the
		// handler.
		list_1.clear();
		list_2.clear();
		list_3.clear();
		// The pending tab reads the cache only for couriers whose logic_type is "city"; others
		// always go to the server.
		if (orderStatus.equals("20") && XJSApp.isInitDai && !isUploadOrder && "city".equals(logic_type)) {
			list_1.addAll(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.pending_delivery+""));
			initAdapter();
		} else if (orderStatus.equals("30") && XJSApp.isInitPei && !isUploadOrder) {
			list_2.addAll(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.delivery+""));
			initAdapter();
		} else if (orderStatus.equals("40,99,98") && XJSApp.isInitCom && !isUploadOrder) {
			list_3.addAll(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.completed+""));
			// Restores the load-more state remembered from the last server result for this tab.
			listView_3.setPullLoadEnable(XJSApp.isLoadMoreCom);
			initAdapter();
		} else {
			// A server refresh always restarts at page 1 with gt_order_id "0".
			page = 1;
			HttpForServer.getInstance().getOrderList(getActivity(), orderStatus,
					order_logic_type, page, "0", handler, null);
		}
	}

	/**
	 * IXListViewListener 加载更多
	 */
	@Override
	public void onLoadMore() {
		// The page is advanced before the check. With pages=3 and page=3, page becomes 4 > 3, so
		// only the spinners stop.
		page++;
		if(page > pages){
			onLoad();
		}else{
			// Non-city couriers on the pending tab page by the id of the last order already in
			// list_1.
			if(!"city".equals(logic_type) && "20".equals(orderStatus)){
				gt_order_id = getMaxOrderId(list_1);
			}else{
				gt_order_id = "0";
			}
			HttpForServer.getInstance().getOrderList(getActivity(), orderStatus,
					order_logic_type, page, gt_order_id, handler, null);
		}
	}

	/**
	 * Stops refresh and load-more on all three lists, whichever tab is active.
	 */
	private void onLoad() {
		listView_1.stopRefresh();
		listView_1.stopLoadMore();
		listView_2.stopRefresh();
		listView_2.stopLoadMore();
		listView_3.stopRefresh();
		listView_3.stopLoadMore();
	}

	/**
	 * 切换订单
	 * 
	 * @param item
	 */
	private void switchOrder(int item) {
		// Clearing isUploadOrder lets the next onRefresh use the cached list. An index outside 0–2
		// changes only this flag.
		isUploadOrder = false;
		if (item == 0) {
			listView_1.isHeaderViewHeight();
			listView_1.setMScrollBack();
			orderStatus = "20";
			order_logic_type = 2;
			listView_1.autoPullRefresh();
		} else if (item == 1) {
			orderStatus = "30";
			listView_2.setMScrollBack();
			listView_2.isHeaderViewHeight();
			order_logic_type = 0;
			listView_2.autoPullRefresh();

		} else if (item == 2) {
			listView_3.setMScrollBack();
			listView_3.isHeaderViewHeight();
			orderStatus = "40,99,98";
			order_logic_type = 0;
			listView_3.autoPullRefresh();
		}
	}

	@Override
	public void onResume() {
		// logic_type is null when there is no courier info, which makes the pending tab skip its
		// cache.
		super.onResume();
		CourierInfo info = XJSApp.getInstance().getCourierInfo();
		logic_type = info != null ? info.getLogic_type() : null ;
		isUploadOrder = false;
		// Stays true while the fragment is shown; onStop resets it.
		Contast.isList = true;
		if (orderStatus.equals("20")) {
			listView_1.autoPullRefresh();
		} else if (orderStatus.equals("30")) {
			listView_2.autoPullRefresh();
		} else if (orderStatus.equals("40,99,98")) {
			listView_3.autoPullRefresh();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		Contast.isList = false;
	}
	@Override
	public void fragmentCallBack(JPushReciver recevier) {
		if(recevier != null){
			if(recevier.getType() == 9 && "20".equals(orderStatus)){
				onRefresh();
			}else if(recevier.getType() == 3 && "20".equals(orderStatus)){
				HttpForServer.getInstance().orderAssignSuccess(getActivity(), recevier.getOrderId(), handler, 0);
			}else if(recevier.getType() == 4){
				XJSCache.getXJSCache().other2com(recevier.getOrderId());
				if("20".equals(orderStatus)){
					int position = getPositionForList(list_1, recevier.getOrderId());
					if(position != -1){
						list_1.remove(position);
						adapter_1.setListData(list_1);
					}
				}else if("30".equals(orderStatus)){
					int position = getPositionForList(list_2, recevier.getOrderId());
					if(position != -1){
						list_2.remove(position);
						adapter_2.setListData(list_2);
					}
				}
			}
		}
	}
	
	/**
	 * Linear search by order id; returns -1 when no order matches.
	 */
	private int getPositionForList(List<OrderInfo> list, String orderId) {
		for(int i =0;i<list.size();i++){
			OrderInfo info = list.get(i);
			if(info.getOrder_id().equals(orderId)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the id of the last element, not a computed maximum, so the result depends on list
	 * order. A null or empty list gives "0".
	 */
	private String getMaxOrderId(List<OrderInfo> maxList){
		String maxId = "0";
		if(maxList == null || maxList.size() <=0){
			return "0";
		}
		maxId = maxList.get(maxList.size() - 1).getOrder_id();
		return maxId;
	}
	
	/**
	 * Results carry the status code in arg2 (20, 30 or 40) and the page total in arg1. A success
	 * result is applied only when arg2 matches the active tab.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Contast.FLAG_ERROR_PARSE:
				onLoad();
				break;
			case Contast.FLAG_SUCCESS:
				if(orderStatus.equals("30") && msg.arg2 == 30){
					int totalPage = msg.arg1;
					int pageNo = msg.getData().getInt("pageNo");
					// The delivering tab loads every page in a chain. Page 1 replaces the cache, each
					// later page before the last is appended to it and the next one is requested.
					// With totalPage=3, page 1 is saved, page 2 appended, then page 3 finishes the load.
					if(pageNo < totalPage){
						if(pageNo == 1){
							XJSCache.getXJSCache().saveData(XJSCache.Keys.delivery+"", (List<OrderInfo>)msg.obj);
						}else{
							XJSCache.getXJSCache().setList2List(XJSCache.Keys.delivery+"", (List<OrderInfo>)msg.obj);
						}
						list_2.clear();
						list_2.addAll(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.delivery+""));
						adapter_2.setListData(list_2, list_2.size());
						// Each chained request uses logic type 0 and gt_order_id "0".
						HttpForServer.getInstance().getOrderList(getActivity(), orderStatus, 0 ,pageNo+1, "0", handler, null);
					}else{
						if(totalPage > 1){
							XJSCache.getXJSCache().setList2List(XJSCache.Keys.delivery+"",(List<OrderInfo>) msg.obj);
						}else{
							XJSCache.getXJSCache().saveData(XJSCache.Keys.delivery+"", (List<OrderInfo>) msg.obj);
						}
						list_2.clear();
						list_2.addAll(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.delivery+""));
						Log.i("pageNo", "pageNo="+pageNo+",list_2="+list_2.size());
						adapter_2.setListData(list_2, list_2.size());
						// The delivering cache is marked ready only after its last page has
						// arrived, so a cached refresh never shows a partial chain.
						XJSApp.isInitPei = true;
						initAdapter();
					}
					return;
				}
				if(orderStatus.equals("20") && msg.arg2 == 20){
					// Page 1 replaces list_1 and later pages append, then the whole list is saved
					// to the cache. With pages=3 and page=1, load-more is turned on.
					pages = msg.arg1;
					if(page == 1){
						list_1.clear();
						list_1.addAll((List<OrderInfo>) (msg.obj));
					}else{
						list_1.addAll((List<OrderInfo>) (msg.obj));
					}
					XJSCache.getXJSCache().saveData(XJSCache.Keys.pending_delivery+"", list_1);
					XJSApp.isInitDai = true;
					msg.getData().getInt("total");
					if(page < pages){
						listView_1.setPullLoadEnable(true);
					}else{
						listView_1.setPullLoadEnable(false);
					}
					initAdapter();
				}else if(orderStatus.equals("40,99,98") && msg.arg2 == 40){
					pages = msg.arg1;
					if(page == 1 ){
						list_3.clear();
						list_3.addAll(((List<OrderInfo>) msg.obj));
					}else{
						// Later finished pages are appended inside the cache, and list_3 is
						// reloaded from it before the whole list is saved again.
						XJSCache.getXJSCache().setList2List(XJSCache.Keys.completed+"",(List<OrderInfo>) msg.obj);
						list_3.clear();
						list_3.addAll(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.completed+""));
					}
					XJSCache.getXJSCache().saveData(XJSCache.Keys.completed+"", list_3);
					XJSApp.isInitCom = true;
					msg.getData().getInt("total");
					if(page < pages){
						listView_3.setPullLoadEnable(true);
						XJSApp.isLoadMoreCom = true;
					}else{
						listView_3.setPullLoadEnable(false);
						XJSApp.isLoadMoreCom = false;
					}
					initAdapter();
				}
				break;
			// Clears the active tab's init flag so that the onRefresh call below asks the server
			// instead of the cache.
			case Contast.FLAG_ERROR:
				if (orderStatus.equals("20")) {
					XJSApp.isInitDai = false;
				}else if(orderStatus.equals("30")){
					XJSApp.isInitPei = false;
				}else if(orderStatus.equals("40,99,98")){
					XJSApp.isInitCom = false;
				}
				onRefresh();
				break;
			case Contast.FLAG_FAILURE://网络异常
				// Stops the spinners and, if the active list is empty, shows the retry hint.
				// Clearing the flag makes the next refresh go to the server.
				onLoad();
				if(orderStatus.equals("20")){
					setVisibleHint(list_hint_1, list_1,true);
					XJSApp.isInitDai = false;
				}else if(orderStatus.equals("30")){
					setVisibleHint(list_hint_2, list_2,true);
					XJSApp.isInitPei = false;
				}else if(orderStatus.equals("40,99,98")){
					setVisibleHint(list_hint_3, list_3,true);
					XJSApp.isInitCom = false;
				}
				break;
			case Contast.FLAG_GET_ORDER_SUCCESS:
				// Reloads the pending list from the cache and updates its hint.
				list_1.clear();
				list_1.addAll(XJSCache.getXJSCache().getOrderList(XJSCache.Keys.pending_delivery+""));
				adapter_1.setListData(list_1);
				setVisibleHint(list_hint_1, list_1,false);
				break;
			case Contast.DELIVERY_SUCCESS:
				// The id arrives as a long and is turned into a string to match getOrder_id. The
				// row is animated out and removed at the captured position in the delete callback,
				// and dai2pei moves the order to delivering in the cache.
				int position1 = getPositionForList(list_1, msg.getData().getLong("id")+"");
				if(list_1 != null && list_1.size() != 0 && position1 != -1){
					listView_1.setOnMoveLeftDeleteListener(new XListView.InterfaceLeftMoveDelete(){
						@Override
						public void moveDeleteView(int mPosition) {
							list_1.remove(position1);
							adapter_1.setListData(list_1);
							setVisibleHint(list_hint_1, list_1,false);
						}
					});
					listView_1.autoLeftMoveDisAppear(position1);
					ToastUtil.makeToastGravity(getActivity(), "配送已开始");
					XJSCache.getXJSCache().dai2pei(list_1.get(position1).getOrder_id());
				}
				break;
			case Contast.FLAG_SUMBIT_ORDER_STATUS:
				// Same pattern for the delivering tab: the row animates out, and pei2wan moves the
				// order to finished in the cache.
				int position = getPositionForList(list_2, msg.getData().getLong("id")+"");
				if(list_2 != null && list_2.size() != 0 && position != -1){
					listView_2.setOnMoveLeftDeleteListener(new XListView.InterfaceLeftMoveDelete(){
						@Override
						public void moveDeleteView(int mPosition) {
							list_2.remove(position);
							adapter_2.setListData(list_2);
							setVisibleHint(list_hint_2, list_2,false);
						}
					});
					listView_2.autoLeftMoveDisAppear(position);
					ToastUtil.makeToastGravity(getActivity(), "配送已完成");
					XJSCache.getXJSCache().pei2wan(list_2.get(position).getOrder_id());
				}
				break;
			}
		}
	};

	@Override
	public void netChangeCallBack(int which) {
		if(which == Contast.STATUS_NET_CONNECT){
			tv_no_net.setVisibility(View.GONE);
			isUploadOrder = true;
			onRefresh();
		}else{
			tv_no_net.setVisibility(View.VISIBLE);
		}
	}
}
