/*
 * Lists one shop's orders ten at a time and lets the courier tick orders and confirm taking all
 * ticked ones in a single server call. shop_id comes from the intent in initData. Loading is
 * driven by the list view's callbacks: onRefresh asks for page 1, and onLoadMore asks for the next
 * page together with gt_order_id, the id of the last order received. The handler merges each page
 * into list and keeps page, pages and the adapter's checkCount in step. A successful confirm
 * triggers a fresh pull refresh, and a failed one copies the returned statuses onto the matching
 * orders.
 */
package com.zennevan.courier.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.GetOrderListAdapter;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.OrderConfirmInfo;
import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;
import com.zennevan.courier.util.XListView.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//取单界面
public class GetOrderActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	
	private GetOrderListAdapter adapter = null;
	
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	
	/**
	 * Id of the last order in the most recent page, sent with load-more requests; it stays 0 until
	 * a page whose last order has a non-empty id arrives.
	 */
	private Long gt_order_id=0L;
	
	private TextView tv_back;
	private TextView tv_orderGet;
	private TextView tv_open_job;
    private TextView list_hint;
	
	private int page = 1;
	/**
	 * Total page count, taken from msg.arg1 of the last list reply.
	 */
	private int pages=0;
	
	private String shop_id="0";
	
	private TextView tv_orderCount;
	
	/**
	 * Select-all toggle state; each press of tv_open_job flips it.
	 */
	private boolean isChecked = false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.GET_ORDER_LIST_BY_10:
				pages=msg.arg1;
				// Page 1 replaces the list and resets the selection count, since the earlier ticks
				// belonged to the rows just removed.
				if(page==1){
					list.clear();
					list.addAll((List<OrderInfo>)msg.obj);
					clearCheck();
				}else{
					list.addAll((List<OrderInfo>)msg.obj);
				}
				// Called to move gt_order_id to the last order of this page.
				getMaxOrderId((List<OrderInfo>)msg.obj);
				
				initAdapter();
				// page now names the next page to load; a failed load leaves it as it is.
				page++;
				break;
			case Contast.ORDER_CONFIRM_SUCCES:

				ToastUtil.makeToastGravity(getApplicationContext(), "取单成功");
				
				listView.isHeaderViewHeight();
				listView.setMScrollBack();
				
				// After a successful confirm, the list reloads from page 1 through the list view's
				// pull refresh, and the selection count is reset.
				listView.autoPullRefresh();
				clearCheck();
				break;
				
			case Contast.ORDER_CONFIRM_FAIL:
				Bundle bundle = msg.getData();
				String message=msg.obj.toString();
				ToastUtil.makeToastGravity(getApplicationContext(), message);
				// The "info" entry lists the orders returned with their current status; these are
				// written onto matching rows and subtracted from the count, e.g. 5 ticked with 2
				// returned shows "已选3单".
				confirmList = (List<OrderConfirmInfo>) bundle.get("info");
				if(confirmList!=null){
					changeStatus(confirmList);

					adapter.checkCount = adapter.checkCount-confirmList.size();
					tv_orderCount.setText("已选" + adapter.checkCount + "单");
					adapter.notifyDataSetChanged();
				}
				break;
			case Contast.FLAG_FAILURE:
			case Contast.FLAG_ERROR_PARSE:
				// A failed or unparsable load only stops the indicators; page is left as it is.
				onLoad();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Resets the toggle and the count but leaves each order's check flag unchanged.
	 */
	private void clearCheck(){
		isChecked=false;
		adapter.checkCount=0;
		tv_orderCount.setText("已选" + 0 + "单");
	}
	
	private void changeStatus(List<OrderConfirmInfo> infos){
		// For each shown order, the first entry with an equal order id string supplies the new
		// status and status title; orders missing from infos keep theirs.
		Iterator<OrderInfo> it = list.iterator();
		while (it.hasNext()) {
			OrderInfo orderInfo = it.next();
			for(int i=0;i<infos.size();i++){
				if(orderInfo.getOrder_id().equals(infos.get(i).getOrder_id())){
					orderInfo.setOrder_status(infos.get(i).getOrder_status());
					orderInfo.setOrder_status_title(infos.get(i).getOrder_status_title());
					break;
				}
			}
			
		}
	}
	
	private List<OrderConfirmInfo> confirmList;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_open_job:
				// The first press ticks every order, and the next unticks them all.
				isChecked=!isChecked;
				allChecked(isChecked);
				break;
			case R.id.tv_orderGet:
				// When nothing is ticked, only a toast is shown and no request is sent.
				if(getCheckOrderIds().size()>0){
					HttpForServer.getInstance().orderConfirm(
							GetOrderActivity.this, getCheckOrderIds(), -1,
							handler,loadingDialog);
				}else{
					ToastUtil.makeToastGravity(GetOrderActivity.this, "您还没有选择订单");
				}
				
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initUI(View view) {
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		listView = (XListView) view.findViewById(R.id.xlistview_getOrder);
        list_hint = (TextView)view.findViewById(R.id.list_hint);
		listView.initUI("auto");
		adapter = new GetOrderListAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		tv_orderCount = (TextView) view.findViewById(R.id.tv_orderCount);
		tv_back.setOnClickListener(clickListener);
		
		tv_orderGet = (TextView) view.findViewById(R.id.tv_orderGet);
		tv_orderGet.setOnClickListener(clickListener);
		
		tv_open_job = (TextView) view.findViewById(R.id.tv_open_job);
		tv_open_job.setOnClickListener(clickListener);
		
		//点击多选框之后，订单数的改变 
		adapter.setOnClickCheckListener(new GetOrderListAdapter.InterfaceCheckCallBack() {
			
			@Override
			public void checkedCount(int count) {
				// The adapter reports the new count each time a box is ticked or unticked.
				tv_orderCount.setText("已选" + count + "单");
			}
		});
	}

	@Override
	protected void initData() {
		Intent it = getIntent();
		shop_id = it.getStringExtra("shop_id");
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_get_order;
	}

	/**
	 * 获得已选中订单的id集合
	 */
	private List<Long> getCheckOrderIds(){
		// Order ids are held as strings and parsed with Long.valueOf, which throws
		// NumberFormatException on a non-numeric id.
		List<Long> ids = new ArrayList<Long>();
		
		for(int i=0;i<list.size();i++){
			OrderInfo orderInfo = list.get(i);
			if(orderInfo.isCheck()){
				ids.add(Long.valueOf(orderInfo.getOrder_id()));
			}
		}
		
		return ids;
	}
	
	/**
	 * Same selection as getCheckOrderIds, but returns the OrderInfo objects themselves.
	 */
	private List<OrderInfo> getCheckOrders(){
		List<OrderInfo> myOrders = new ArrayList<OrderInfo>();
		
		for(int i=0;i<list.size();i++){
			OrderInfo orderInfo = list.get(i);
			if(orderInfo.isCheck()){
				myOrders.add(orderInfo);
			}
		}
		
		return myOrders;
	}
	
	/**
	 * Sets every order's flag and makes checkCount match, so the label, the count and the ticks
	 * agree afterwards.
	 */
	private void allChecked(boolean b) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setCheck(b);
		}
		
		if(b){
			tv_orderCount.setText("已选" + list.size() + "单");
			adapter.checkCount=list.size();
		}else{
			tv_orderCount.setText("已选" + 0 + "单");
			adapter.checkCount=0;
		}
		
		adapter.notifyDataSetChanged();

	}

	private void initAdapter(){
		onLoad();
		// Load-more is enabled only while the page just loaded is below the total page count.
		if(page<pages){
			listView.setPullLoadEnable(true);
		}else{
			listView.setPullLoadEnable(false);
		}
		// The empty hint shows only when no order is loaded.
		if(list.size()==0){
			list_hint.setVisibility(View.VISIBLE);
		}else{
			list_hint.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		page=1;
		// Page 1 is requested with 0 as the order-id argument, whereas load-more passes
		// gt_order_id.
		HttpForServer.getInstance().getOrderListBy10(this,shop_id,page,0l,handler,null);
	}

	@Override
	public void onLoadMore() {
		// page is advanced by the reply, not here, so a failed load asks for the same page again.
		if(page<=pages){
			HttpForServer.getInstance().getOrderListBy10(this,shop_id,page,gt_order_id,handler,null);
		}
	}
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * Takes the id of the last element rather than the largest one, e.g. ids "101", "105", "103"
	 * give 103; a null list, an empty list or an empty id leaves gt_order_id unchanged.
	 */
	private Long getMaxOrderId(List<OrderInfo> maxList){
		if(maxList!=null&&maxList.size()>0){
			String id=maxList.get(maxList.size()-1).getOrder_id();
			if(!StringUtil.isEmpty(id)){
				gt_order_id=Long.valueOf(id);
			}
		}
		return gt_order_id;
	}
}
