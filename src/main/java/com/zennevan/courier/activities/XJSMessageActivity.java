/*
 * Paged list of push messages with pull-to-refresh and load-more, which also prepends messages
 * that arrive by push while the screen exists. Page requests and single-message lookups go through
 * HttpForServer with the shared handler. All list, adapter and paging changes happen in
 * handleMessage. initUI registers this screen for pushes and sets up the list view, and initData
 * must follow it, since it attaches the adapter and asks for page 1. Clicking a row opens
 * XJSMessageDetail with that message's id.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.MessageAdapter;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.inter.IPushCallBack;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.util.XListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: XJSMessageActivity 
 * @Description: 消息界面
 */
public class XJSMessageActivity extends BaseActivity implements IPushCallBack{

	private TextView tv_back;
	private XListView lv_message;
	private MessageAdapter adapter = null;
    private List<JPushReciver> list = new ArrayList<JPushReciver>();
    /**
     * Next page to request, starting at 1; it advances only after a page arrives.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful response; 0 until then.
     */
    private int totalPage = 0;

	
	
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case Contast.GET_MESSAGELIST_SUCCESS:
				// Paging example: with totalPage 3, loading page 3 moves currentPage to 4, which
				// is above 3, so load-more is switched off; a refresh resets currentPage to 1, and
				// the page-1 response clears the list before adding.
				totalPage = msg.arg1;
				if(currentPage == 1){
					list.clear();
				}
				list.addAll((List<JPushReciver>) msg.obj);
				adapter.notifyDataSetChanged();
				currentPage++;
				if(currentPage>totalPage){
					lv_message.setPullLoadEnable(false);
				}else{
					lv_message.setPullLoadEnable(true);
				}
				lv_message.stopLoadMore();
				lv_message.stopRefresh();
				break;
			// Failure and no-network only end the refresh and load-more animations; the list and
			// paging stay as they were.
			case Contast.GET_MESSAGELIST_FAIL:
				lv_message.stopLoadMore();
				lv_message.stopRefresh();
				break;
			case Contast.FLAG_NO_NET:
				lv_message.stopLoadMore();
				lv_message.stopRefresh();
				break;
			case Contast.GET_MESSAGE_SUCCESS:
				 JPushReciver messageInfo = (JPushReciver) msg.obj;
				//获得推送的消息
		    	try {
		    		// A pushed message goes to the top, index 0, without touching paging.
		    		list.add(0, messageInfo);
		    		adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	
	@Override
	protected void initUI(View root) {
		// Registers this screen with the app so that pushCallBack receives incoming pushes until
		// it is destroyed.
		XJSApp.getInstance().setIPushCallBack(this);
		tv_back = (TextView) root.findViewById(R.id.tv_top_back);
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XJSMessageActivity.this.finish();
			}
		});
		
		lv_message = (XListView) root.findViewById(R.id.lv_message);
		
		lv_message.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1; load-more asks for currentPage, which already points
				// past the last page received.
				currentPage =1;
				getMessageInfoList(currentPage);

			}
			
			@Override
			public void onLoadMore() {
				getMessageInfoList(currentPage);
				
			}
			
		});
		lv_message.initUI("");
		// Load-more stays off until a page response shows that more pages remain.
		lv_message.setPullLoadEnable(false);
		lv_message.setPullRefreshEnable(true);
		
	}

	@Override
	protected void initData() {
		
		adapter = new MessageAdapter(this,list);
		lv_message.setAdapter(adapter);
		
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// One is subtracted from the clicked position to index list, so the row at
				// position 1 opens list element 0.
				bundle.putString("messageID", list.get(position-1).getMessage_id());
				
				intent.putExtras(bundle);
				intent.setClass(XJSMessageActivity.this, XJSMessageDetail.class);
				startActivity(intent);
				
			}
		});
		
		//初始化消息列表
		getMessageInfoList(1);
		
	}

	/**
	 * 获取消息列表 
	 * @param page_no
	 */
	private void getMessageInfoList(int page_no) {
		HttpForServer.getInstance().getMessageInfoList(this,page_no, handler,null);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_message;
	}

	@Override
	public void pushCallBack(JPushReciver recevier) {
		// The push is used only for its id; the full message arrives on the handler as
		// GET_MESSAGE_SUCCESS and is prepended.
		String messageID = recevier.getMessage_id();
		getMessageById(messageID);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zennevan.courier.common.BaseActivity#onResume()
	 * 标记消息页面处于前台
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// isNew is true only between this screen's onResume and onStop.
		Contast.isNew = true;
		Contast.IsShow = false;
	}
	
	
	/**
     * 消息的id查询消息的接口
	 * @param messageID 
     *
     */
    private void getMessageById(String messageID) {
		HttpForServer.getInstance().getMessageInfo(this, messageID, handler, null);
	}
    
    /*
     * (non-Javadoc)
     * @see com.zennevan.courier.common.BaseActivity#onStop()
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	Contast.isNew = false;
    }

    @Override
    protected void onDestroy() {
    	// The app drops its push callback only if it is still this screen.
    	if (XJSApp.getInstance().getIPushCallBack() == this) {
    		XJSApp.getInstance().setIPushCallBack(null);
    	}
    	super.onDestroy();
    }

}
