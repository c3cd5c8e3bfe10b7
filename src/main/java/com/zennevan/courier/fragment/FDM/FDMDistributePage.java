/*
 * Two-tab page, inflated into a host LinearLayout, listing orders waiting to be assigned and
 * orders already assigned. The constructor first builds both tab views and their titles, then
 * inflates the tab strip and ViewPager over them. Selecting a tab sets tag and calls onRefresh,
 * which requests the matching list from HttpForServer with the shared handler. The wait tab is
 * fetched whole and drives a one-second Timer whose ticks recompute each order's remaining time.
 * The assigned tab pages with pull-to-refresh and load-more, tracked by distribuatedPage and
 * distribuateTotal. The host is expected to call stopWaitCount when it stops.
 */
package com.zennevan.courier.fragment.FDM;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.zennevan.courier.R;
import com.zennevan.courier.adapter.FDM.FDMReceiveAdapter;
import com.zennevan.courier.adapter.FDM.FDMViewpageAdapter;
import com.zennevan.courier.common.BaseActivity;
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

public class FDMDistributePage implements XListView.IXListViewListener {
	private Context context;
	private TabPageIndicator indicator;
	private ViewPager viewPager;
	
	private List<String> titles = new ArrayList<String>();
	private List<View> views = new ArrayList<View>();
	
	/**
	 * Rows of the wait tab, shared with fdmReceiveAdapter1 and replaced in full on each wait-list
	 * reply.
	 */
	private List<FDMOrerInfo> list1 = new ArrayList<FDMOrerInfo>();
	private FDMReceiveAdapter fdmReceiveAdapter1;
	private TextView tv_wait_nocontent;
	
	private XListView listView2;
	/**
	 * Rows of the assigned tab, shared with fdmReceiveAdapter2; page 1 replaces them and later
	 * pages append.
	 */
	private List<FDMOrerInfo> list2 = new ArrayList<FDMOrerInfo>();
	private FDMReceiveAdapter fdmReceiveAdapter2;
	private TextView tv_distribuate_nocontent;
	private LinearLayout view;
	
	/**
	 * distribuatedPage is the next assigned page to request; distribuateTotal is the page count
	 * from arg2 of the last assigned reply.
	 */
	private int distribuatedPage,distribuateTotal;
	/**
	 * Selected tab, 0 for the wait list and 1 for the assigned list; it starts at 0.
	 */
	private int tag;
	private Timer timer;
	private XListView listView1;
	
	public FDMDistributePage(Context context,View view){
		this.context = context;
		this.view = (LinearLayout) view;
		// initPages must run first, because initView hands its titles and views lists to the pager
		// adapter.
		initPages();
		initView();
	}
	
	/**
	 * Built with no Looper argument, so it runs on the thread that constructs this page; Timer
	 * ticks from the Timer's own thread are handled there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Only the assigned list has refresh and load-more indicators to reset; the wait list
			// has pull-refresh off and no listener.
			listView2.stopRefresh();
			listView2.stopLoadMore();
			switch (msg.what) {
			// Message 2011 is handled as the wait list: cancel any running countdown, swap in the
			// new rows, and start a fresh countdown only when rows exist.
			case 2011:
				List<FDMOrerInfo> waitInfos = (List<FDMOrerInfo>) msg.obj;
				wait_total = msg.arg2;
				if(timer != null){
					timer.cancel();
				}
				if(waitInfos != null && waitInfos.size() > 0){
					tv_wait_nocontent.setVisibility(View.GONE);
					list1.clear();
					list1.addAll(waitInfos);
					fdmReceiveAdapter1.notifyDataSetChanged();
					startWaitCount();
				}else{
					list1.clear();
					fdmReceiveAdapter1.notifyDataSetChanged();
					tv_wait_nocontent.setVisibility(View.VISIBLE);
				}
				break;
			// Message 2012 is handled as a page of the assigned list; distribuatedPage is raised
			// after every such reply, even an empty one.
			case 2012:
				List<FDMOrerInfo> distribuatedInfos = (List<FDMOrerInfo>) msg.obj;
				distribuateTotal = msg.arg2;
				// Load-more is offered while a page after the one just loaded is left.
				listView2.setPullLoadEnable(distribuatedPage < distribuateTotal);
				if(distribuatedInfos != null && distribuatedInfos.size()>0){
					if(distribuatedPage == 1){
						tv_distribuate_nocontent.setVisibility(View.GONE);
						list2.clear();
					}
					list2.addAll(distribuatedInfos);
					fdmReceiveAdapter2.notifyDataSetChanged();
				}else{
					// An empty later page keeps the loaded rows; only an empty first page shows
					// the no-content view.
					if(distribuatedPage == 1){
						list2.clear();
						fdmReceiveAdapter2.notifyDataSetChanged();
						tv_distribuate_nocontent.setVisibility(View.VISIBLE);
					}
				}
				distribuatedPage++;
				break;
			case 0:
					if(list1 != null){
						for(Iterator<FDMOrerInfo> iterator = list1.iterator();iterator.hasNext();){
							FDMOrerInfo info = iterator.next();
							SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// If the time string fails to parse this stays -1, so the remaining
							// time is far below zero and formatTime yields 超时.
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
						if(list1.size()<=0){
							tv_wait_nocontent.setVisibility(View.VISIBLE);
						}
						fdmReceiveAdapter1.notifyDataSetChanged();
					}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		// Nothing is sent while courier info is missing. The wait list always asks for page 1 with
		// first argument 2; the assigned list resets to page 1 and passes 1.
		if(tag == 0 && XJSApp.getInstance().getCourierInfo()!=null){
			HttpForServer.getInstance().getDistributionList((BaseActivity)context, 2, 1, handler);
		}else if(tag == 1 && XJSApp.getInstance().getCourierInfo()!=null){
			distribuatedPage = 1;
			HttpForServer.getInstance().getDistributionList((BaseActivity)context,1 ,distribuatedPage, handler);
		}
	}

	@Override
	public void onLoadMore() {
		// Only the assigned tab pages. On the wait tab, or once past distribuateTotal, the
		// load-more indicator is stopped at once rather than left waiting for a reply.
		if(tag == 1 && distribuatedPage<= distribuateTotal){
			HttpForServer.getInstance().getDistributionList((BaseActivity)context,1 ,distribuatedPage, handler);
		}else{
			listView2.stopLoadMore();
		}
	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true the inflater returns the host layout itself, so the lookups below
		// search the whole host.
		View view = inflater.inflate(R.layout.fdm_distribute, this.view,true);
		indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				// Positions other than 0 and 1 leave tag unchanged; the refresh still runs for the
				// current tag.
				if(position == 0){
					tag = position;
				}else if(position == 1){
					tag = position;
				}
				onRefresh();
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		viewPager = (ViewPager)view.findViewById(R.id.viewPager);
		// Titles and views are paired by index: the first title goes with view1 and the second
		// with view2, in the order initPages adds them.
		FDMViewpageAdapter fdmViewpageAdapter = new FDMViewpageAdapter(titles, views);
		viewPager.setAdapter(fdmViewpageAdapter);
		indicator.setViewPager(viewPager);
	}
	
	private void initPages(){
		titles.add("待分配");
		titles.add("已分配");
		LayoutInflater inflater = LayoutInflater.from(context);
		View view1 = inflater.inflate(R.layout.fdm_page, null);
		tv_wait_nocontent = (TextView)view1.findViewById(R.id.tv_no_content);
		listView1 = (XListView)view1.findViewById(R.id.listView);
		listView1.initUI("");
		// With pull-refresh off and no listener, the wait tab reloads only when selected or when
		// onRefresh is called from outside.
		listView1.setPullRefreshEnable(false);
		listView1.setPullLoadEnable(false);
		fdmReceiveAdapter1 = new FDMReceiveAdapter(context, list1,2);
		listView1.setAdapter(fdmReceiveAdapter1);
		views.add(view1);
		
		View view2 = inflater.inflate(R.layout.fdm_page, null);
		tv_distribuate_nocontent = (TextView)view2.findViewById(R.id.tv_no_content);
		listView2 = (XListView)view2.findViewById(R.id.listView);
		listView2.initUI("");
		listView2.setPullLoadEnable(false);
		// Only the assigned list reports pulls and load-more to this object.
		listView2.setXListViewListener(this);
		fdmReceiveAdapter2 = new FDMReceiveAdapter(context, list2,3);
		listView2.setAdapter(fdmReceiveAdapter2);
		views.add(view2);
	}
	private int wait_total;
	/**
	 * 开始计时
	 */
	private void startWaitCount(){
		// Replaces timer: the first tick runs at once, then one per second, each posting message 0
		// to the handler until it is cancelled.
		timer   =   new   Timer();  
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0L, 1000L);
	}
	/**
	 * 停止计时: the host calls this when it stops; the wait tab's next refresh (on resume, or when the
	 * tab is selected) starts the count again.
	 */
	public void stopWaitCount(){
		if(timer != null){
			timer.cancel();
		}
	}
	/**
	 * 格式化时间
	 */
	private String formatTime(long lastTime){
		// Builds mm:ss, or hh:mm:ss when an hour or more remains. For example, 45296 gives hour 12
		// (hour_ten 1, hour_gewei 2), minute (45296-43200)/60 = 34 and second 56, so "12:34:56";
		// 600 gives "10:00". Zero or less returns 超时.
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
