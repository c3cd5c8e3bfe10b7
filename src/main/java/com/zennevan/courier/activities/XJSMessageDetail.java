/*
 * Shows one message's time, title and content, fetched by id through HttpForServer. initData picks
 * the id from the launching intent and starts the request with the shared handler. handleMessage
 * fills the three text views on GET_MESSAGE_SUCCESS, and any other result leaves them unchanged.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.push.JPushReciver;

/**
 * 
 * @ClassName: XJSMessageDetail 
 * @Description: 消息 详情界面
 */
public class XJSMessageDetail extends BaseActivity {

	private TextView tv_top_back;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_title;

	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case Contast.GET_MESSAGE_SUCCESS:
				JPushReciver messageInfo = (JPushReciver) msg.obj;
				tv_time.setText(messageInfo.getCreate_time());
				tv_title.setText(messageInfo.getTitle());
				tv_content.setText(messageInfo.getContent());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void initUI(View root) {
		tv_top_back = (TextView) root.findViewById(R.id.tv_top_back);
		
		tv_top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XJSMessageDetail.this.finish();
			}
		});
		
		// These views must be found here, before any response reaches handleMessage, which writes
		// to them.
		tv_time = (TextView) root.findViewById(R.id.tv_time);
		tv_content = (TextView) root.findViewById(R.id.tv_content);
		tv_title = (TextView) root.findViewById(R.id.tv_title);
		
	}

	@Override
	protected void initData() {
		
		//获得页面传入的值
		Intent intent = getIntent();
		// Id sources are tried in order: a serializable recevier extra, then a JPushReciver stored
		// under XJSNMSG, then the messageID string that XJSMessageActivity puts in; with no extras
		// at all, no request is made.
		if(intent.getSerializableExtra("recevier")!=null){
		JPushReciver recevier =  (JPushReciver) intent.getSerializableExtra("recevier");
		if(recevier != null){
			getMessageById(recevier.getMessage_id());
		}
		
		}else{
		Bundle bundle = getIntent().getExtras();
		if(null!=bundle){
			JPushReciver jPushReciver=(JPushReciver)bundle.getSerializable("XJSNMSG");
			String messageID = null;
			if(jPushReciver!=null){
				messageID = jPushReciver.getMessage_id();
			}else{
				messageID = bundle.getString("messageID");
			}
			Log.i("messageID_deetail", messageID);
			getMessageById(messageID);
		}
		}
	}

	/**
     * 消息的id查询消息的接口
	 * @param messageID 
     *
     */
    private void getMessageById(String messageID) {
		HttpForServer.getInstance().getMessageInfo(this, messageID, handler, null);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_message_detail;
	}
	
}
