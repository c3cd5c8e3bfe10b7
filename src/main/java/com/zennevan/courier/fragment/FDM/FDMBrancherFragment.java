/*
 * Shows a branch's order list as a pull-to-refresh, page-by-page list, with a live countdown for
 * each order. onResume calls onRefresh, which resets to page 1 and asks HttpForServer for the
 * branch's orders, passing the handler as the reply target. The handler replaces or appends rows
 * and then starts a one-second Timer. Each tick of that Timer posts message 0, which recomputes
 * every row's remaining time. currentPage and total are shared between the handler and onLoadMore,
 * so the page number only advances when a successful reply arrives.
 */
package com.zennevan.courier.fragment.FDM;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.FDM.FDMReceiveAdapter;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.FDMOrerInfo;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.XListView.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FDMBrancherFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Next page to request: 1 after a refresh, then raised by one per successful reply, so after
	 * page 1 arrives it holds 2.
	 */
	private int currentPage;
	/**
	 * Page count taken from arg1 of the last successful reply; onLoadMore stops requesting once
	 * currentPage passes it.
	 */
	private int total;
	private XListView listView;
	private FDMReceiveAdapter adapter;
	private List<FDMOrerInfo> list = new ArrayList<>();
	private TextView tv_no_content;
	private Context context;
	private Timer timer;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for the adapter and cast to BaseActivity for every request, so the host must be a
		// BaseActivity.
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fdm_page, null);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}
	
	private void initView(View view){
		listView = (XListView) view.findViewById(R.id.listView);
		listView.initUI("");
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new FDMReceiveAdapter(context, list,1);
		listView.setAdapter(adapter);
		tv_no_content = (TextView) view.findViewById(R.id.tv_no_content);
	}
	
	/**
	 * A Handler built with no Looper argument binds to the thread that creates the fragment, so
	 * Timer ticks sent from the Timer's own thread are handled where views may be touched.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case Contast.GET_FDMORDERLIST_SUCCESS:
				List<FDMOrerInfo> infos = (List<FDMOrerInfo>) msg.obj;
				total = msg.arg1;
				// Cancels the running countdown before a successful reply may start a new one, so
				// ticks from an old Timer do not pile up.
				if(timer != null){
					timer.cancel();
				}
				// Checked before currentPage++: with total 3 and page 1 just loaded, 3 > 1 turns
				// pull-up loading on, while page 3 of 3 turns it off.
				if(total > currentPage){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
				if(infos != null && infos.size()>0){
					// Page 1 replaces the rows; later pages append to them.
					if(currentPage == 1){
						tv_no_content.setVisibility(View.GONE);
						list.clear();
					}
					list.addAll(infos);
					adapter.notifyDataSetChanged();
					startCount();
				}else{
					// An empty later page leaves the loaded rows in place; only an empty first
					// page shows the no-content view.
					if(currentPage == 1){
						list.clear();
						adapter.notifyDataSetChanged();
						tv_no_content.setVisibility(View.VISIBLE);
					}
				}
				currentPage++;
				break;
			case 0:
				if(list != null){
					for(Iterator<FDMOrerInfo> iterator = list.iterator();iterator.hasNext();){
						FDMOrerInfo info = iterator.next();
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// If parsing fails this stays -1, so lastTime comes out far below zero and
						// formatTime returns 超时.
						long takeItemsTime = -1;
						try {
							takeItemsTime = format.parse(info.getTake_items_time()).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						long nowTime = System.currentTimeMillis();
						// Whole seconds until the take-items time; this goes negative once that
						// time has passed.
						long lastTime = (takeItemsTime - nowTime)/1000;
						//更新时间
						info.setLast_time(formatTime(lastTime));
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onRefresh() {
		currentPage = 1;
		HttpForServer.getInstance().getFDMOrderList((BaseActivity)context, XJSApp.getInstance().getCourierInfo().getBranch_id(), currentPage,1, handler);
	}

	@Override
	public void onLoadMore() {
		// Requests the page held in currentPage, which the handler advanced after the previous
		// reply.
		if(currentPage <= total)
			HttpForServer.getInstance().getFDMOrderList((BaseActivity)context, XJSApp.getInstance().getCourierInfo().getBranch_id(), currentPage,1, handler);
	}
	
	/**
	 * 格式化时间
	 */
	private String formatTime(long lastTime){
		// Turns seconds left into zero-padded mm:ss, or hh:mm:ss when an hour or more remains. For
		// example, 3725 gives hour 1, minute (3725-3600)/60 = 2 and second 5, so "01:02:05"; 125
		// gives "02:05". Zero or less returns 超时, and 123 hours prints as "123" because hour_ten
		// holds 12.
		String result = "";
		if(lastTime <=0){
			result = "超时";
		}else{
			long hour =lastTime / 3600;
			long hour_ten = 0;
			long hour_gewei = 0;
			if(hour >= 10){
				hour_ten = hour/10;
				hour_gewei = hour%10;
			}else if(hour >= 0){
				hour_gewei = hour;
			}
			
			long minute =( lastTime-3600*hour_ten*10-3600*hour_gewei)/60;
			long minute_ten = 0;
			long minute_gewei = 0;
			if(minute >= 10){
				minute_ten = minute/10;
			}
			if(minute >= 0){
				minute_gewei = minute%10;
			}
				
			long second =lastTime%60;
			long second_ten = 0;
			long second_gewei = 0;
			if(second >= 10){
				second_ten = second/10;
			}
			if(second >= 0){
				second_gewei = second%10;
			}
			if(hour_ten == 0 && hour_gewei == 0){
				result = minute_ten + "" + minute_gewei +":"+second_ten + "" + second_gewei;
			}else{
				result = hour_ten + "" + hour_gewei +":"+minute_ten + "" + minute_gewei +":"+second_ten + "" + second_gewei;
			}
		}
		return result;
	}
	
	/**
	 * 开始计时
	 */
	private void startCount(){
		// Replaces timer with a new one: the first tick fires at once, then one per second, until
		// onStop or the next successful reply cancels it.
		timer   =   new   Timer();  
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0L, 1000L);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The countdown stops with the screen; onResume's refresh starts it again.
		if(timer != null){
			timer.cancel();
		}
	}
	
	@Override
	public void fragmentCallBack(JPushReciver recevier) {
		// Only a null receiver triggers a reload; any other push is ignored here.
		if(recevier == null){
			onRefresh();
		}
	}

}
