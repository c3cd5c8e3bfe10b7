/*
 * Counts down in whole seconds on a java.util.Timer and reports each tick to a Handler, tagged
 * with a TextView and an id so that one handler can serve many rows. startCount parses the given
 * time and takes the seconds between it and now. Each second it then posts REFRESH_LAST_TIME with
 * the seconds left, until the count reaches zero, when it posts LAST_TIME_OVER once and stops.
 * cancel sets a flag that the next tick checks.
 */
package com.zennevan.courier.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.zennevan.courier.common.Contast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CountTimeUtil {
	/**
	 * Seconds left; set by startCount and decremented on the timer thread.
	 */
	private long lastTime;
	
	private boolean isCancel=false;
	
	private Handler handler;
	
	private long id;
	
	private TextView tv;
	public CountTimeUtil(Handler handler,TextView tv,long id){
		this.handler=handler;
		this.id=id;
		this.tv=tv;
	}
	public void startCount(String time){
		// A null or empty time starts nothing.
		if(!TextUtils.isEmpty(time)){
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long order_create_time=-1;
			try {
				order_create_time=format.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long nowTime=System.currentTimeMillis();
			// Integer division truncates: a time 65.4 s ahead gives 65, and the first tick, which
			// runs at once, decrements it and posts 64.
			lastTime=(order_create_time-nowTime)/1000;
			
			Timer timer = new Timer();
			
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					lastTime-=1;
					// After cancel(), the next tick sends nothing and stops the timer.
					if(isCancel){
						timer.cancel();
					}else{
						Message msg=new Message();
						// Zero or below ends the countdown, so a time already past posts
						// LAST_TIME_OVER on the first tick.
						if(lastTime<=0){
							// countdown finished
							msg.what=Contast.LAST_TIME_OVER;
							Bundle bundle=new Bundle();
							bundle.putLong("id",id);
							msg.obj=tv;
							msg.setData(bundle);
							handler.sendMessage(msg);
							timer.cancel();
						}else{
							// remaining seconds update
							msg.what=Contast.REFRESH_LAST_TIME;
							Bundle bundle=new Bundle();
							bundle.putLong("lasttime", lastTime);
							bundle.putLong("id",id);
							msg.setData(bundle);
							msg.obj=tv;
							handler.sendMessage(msg);
						}
					}
				}
				
			}, 0, 1000);
		}
	}
	
	public  void cancel(){
		this.isCancel=true;
	}
}
