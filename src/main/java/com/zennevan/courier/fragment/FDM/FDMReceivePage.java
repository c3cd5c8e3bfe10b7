/*
 * Single-list page, inflated into a host LinearLayout, that shows the branch's order list with
 * pull-to-refresh, load-more and a countdown for each order. onRefresh resets to page 1 and asks
 * HttpForServer for the list, passing the handler as the reply target. The handler fills the list
 * and starts a one-second Timer whose ticks recompute each order's remaining time. currentPage and
 * total are shared between the handler and onLoadMore, and the host is expected to call stopCount
 * when it stops.
 */
package com.zennevan.courier.fragment.FDM;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.FDM.FDMReceiveAdapter;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.FDMOrerInfo;
import com.zennevan.courier.util.XListView.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FDMReceivePage implements XListView.IXListViewListener {
	private Context context;
	private XListView listView;
	private FDMReceiveAdapter adapter;
	private List<FDMOrerInfo> list = new ArrayList<>();
	private TextView tv_no_content;
	/**
	 * Next page to request: set to 1 by onRefresh and raised by one after each successful reply.
	 */
	private int currentPage;
	/**
	 * Page count from arg2 of the last successful reply; onLoadMore compares currentPage against
	 * it.
	 */
	private int total;
	private LinearLayout view;
	private Timer timer;
	
	public FDMReceivePage(Context context,View view){
		this.context = context;
		this.view = (LinearLayout) view;
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true the returned view is the host layout, so the lookups below search
		// all of it.
		View view = inflater.inflate(R.layout.fdm_page, this.view,true);
		listView = (XListView) view.findViewById(R.id.listView);
		listView.initUI("");
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new FDMReceiveAdapter(context, list,1);
		listView.setAdapter(adapter);
		tv_no_content = (TextView) view.findViewById(R.id.tv_no_content);
	}
	
	/**
	 * Built with no Looper argument, so it runs on the thread that constructs this page; Timer
	 * ticks from the Timer's own thread are handled there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case Contast.GET_FDMORDERLIST_SUCCESS:
				listView.stopRefresh();
				listView.stopLoadMore();
				List<FDMOrerInfo> infos = (List<FDMOrerInfo>) msg.obj;
				total = msg.arg2;
				// Cancels the running countdown before a reply with rows starts a new one, so only
				// one Timer ticks at a time.
				if(timer != null){
					timer.cancel();
				}
				// Load-more is switched on whenever more than one page exists; onLoadMore itself
				// stops requesting once currentPage passes total.
				if(total > 1){
					listView.setPullLoadEnable(true);
				}
				if(infos != null && infos.size()>0){
					// Page 1 replaces the rows and later pages append; an empty later page leaves
					// the loaded rows alone.
					if(currentPage == 1){
						tv_no_content.setVisibility(View.GONE);
						list.clear();
					}
					list.addAll(infos);
					adapter.notifyDataSetChanged();
					startCount();
				}else{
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
						// A parse failure leaves -1, which makes the remaining time negative and
						// the label 超时.
						long takeItemsTime = -1;
						try {
							takeItemsTime = format.parse(info.getTake_items_time()).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						long nowTime = System.currentTimeMillis();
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
		// No request is sent while courier info is missing.
		if(XJSApp.getInstance().getCourierInfo()!=null)
			HttpForServer.getInstance().getFDMOrderList((BaseActivity)context, XJSApp.getInstance().getCourierInfo().getBranch_id(), currentPage,1, handler);
	}

	@Override
	public void onLoadMore() {
		// Past the last page, the load-more indicator is stopped at once instead of waiting for a
		// reply.
		if(currentPage <= total)
			HttpForServer.getInstance().getFDMOrderList((BaseActivity)context, XJSApp.getInstance().getCourierInfo().getBranch_id(), currentPage,1, handler);
		else
			listView.stopLoadMore();
	}
	/**
	 * 开始计时
	 */
	private void startCount(){
		// Replaces timer: the first tick fires at once, then one per second, until stopCount or
		// the next successful reply cancels it.
		timer   =   new   Timer();  
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0L, 1000L);
	}
	/**
	 * 停止计时: the host calls this when it stops; its refresh on resume starts the count again.
	 */
	public void stopCount(){
		if(timer != null){
			timer.cancel();
		}
	}
	/**
	 * 格式化时间
	 */
	private String formatTime(long lastTime){
		// Gives mm:ss below an hour and hh:mm:ss above it. For example, 59 gives minute 0 and
		// second 59, so "00:59"; 36000 gives hour 10 (hour_ten 1, hour_gewei 0), so "10:00:00".
		// Zero or less returns 超时.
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
	
}
