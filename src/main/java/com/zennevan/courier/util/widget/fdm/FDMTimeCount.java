/*
 * A LinearLayout that shows a minutes-and-seconds countdown in four text views. startTimeCount
 * turns a "yyyy-MM-dd HH:mm:ss" time into the seconds left until it, then starts a Timer that
 * ticks once a second. Each tick posts the remaining seconds to the inner handler, which formats
 * them into the views. When the count reaches zero, the timer sends LAST_TIME_OVER with the id to
 * the handler given by setData and stops. setData must be called before startTimeCount, because
 * startTimeCount uses both the map and that handler. cancel raises a flag that stops, on their
 * next tick, every timer started since the previous cancel.
 */
package com.zennevan.courier.util.widget.fdm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennevan.courier.R;
import com.zennevan.courier.common.Contast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class FDMTimeCount extends LinearLayout{

	private Context context;

	/**
	 * Shared stop flag; startTimeCount swaps in a fresh one once it has been set.
	 */
	private AtomicBoolean isCancel = new AtomicBoolean();

	private TextView tv1, tv2, tv3, tv4;

	private HashMap<String, Timer> map;
	private Handler mHandler;
	
	public FDMTimeCount(Context context) {
		this(context, null);
	}

	public FDMTimeCount(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_time_count, this);
		initView(view);
	}
	
	/**
	 * A later startTimeCount with the same id replaces that id's entry in the map.
	 */
	public void setData(Handler mHandler,HashMap<String, Timer> map){
		this.mHandler = mHandler;
		this.map = map;
	}

	private void initView(View view) {
		this.tv1 = (TextView) view.findViewById(R.id.tv1);
		this.tv2 = (TextView) view.findViewById(R.id.tv2);
		this.tv3 = (TextView) view.findViewById(R.id.tv3);
		this.tv4 = (TextView) view.findViewById(R.id.tv4);
	}

	/**
	 * Receives ticks from the timer thread; what 0 carries the remaining seconds, and what 1 from
	 * formatTime matches no case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				formatTime((Long) msg.obj);
				break;
			// 103: countdown expired
			case Contast.LAST_TIME_OVER:
				Toast.makeText(context, "过期", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 开始计时
	 */
	public void startTimeCount(final String id, String time) {
		if (!TextUtils.isEmpty(time)) {

			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// If parsing fails this stays -1, so startTime is hugely negative and the first tick
			// expires at once.
			long order_create_time = -1L;// 下单时间
			try {
				order_create_time = simpleDateFormat.parse(time)
						.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			final long nowTime = System.currentTimeMillis();// 当前时间
			// Integer division truncates, e.g. 90,500 ms ahead gives 90 seconds; a past time gives
			// a negative value.
			final long startTime = (order_create_time - nowTime) / 1000L;// 时间差值

			// Timers cancelled before keep the old flag; this one and the next share a new one.
			if (isCancel.get()) {
				isCancel = new AtomicBoolean();
			}
			final AtomicBoolean cancelled = isCancel;
			final Timer timer = new Timer();
			map.put(id, timer);
			// Delay 0 runs the first tick at once, and it decrements before sending, so a start of
			// 90 first shows 89.
			timer.schedule(new TimerTask() {
				// Each timer counts down its own seconds.
				long lastTime = startTime;

				public void run() {
					--lastTime;

					// The flag is shared by every timer this view started since the last cancel.
					if (cancelled.get()) {
						timer.cancel();
					} else {

						Message message = new Message();

						// Zero or below means expired; the expiry message goes to the handler from
						// setData, not to the inner handler.
						if (lastTime <= 0) {
							message.what = Contast.LAST_TIME_OVER;
							Bundle bundle = new Bundle();
							bundle.putString("id", id);
							message.setData(bundle);
							mHandler.sendMessage(message);
							timer.cancel();
						} else {
							message.obj = lastTime;
							handler.sendMessage(message);
						}
					}
				}
			}, 0L, 1000L);
		}
	}

	public void cancel() {
		isCancel.set(true);
	}

	private void formatTime(long time) {
		if (time <= 0) {
			isCancel.set(true);
		} else {
			// E.g. 754 seconds gives 12 minutes and 34 seconds, shown as "1", "2:", "3", "4";
			// above 99 minutes, tv1 holds more than one digit.
			long fen = time / 60;
			long fen_shi = 0;
			if (fen != 0 && fen >= 10) {
				fen_shi = fen / 10;
			}
			long fen_ge = 0;
			if (fen >= 0) {
				fen_ge = fen % 10;
			}
			long miao = time%60;
			long miao_shi = 0;
			if (miao != 0 && miao >= 10) {
				miao_shi = miao / 10;
			}
			long miao_ge = 0;
			if (miao >= 0) {
				miao_ge = miao % 10;
			}

			tv1.setText(fen_shi + "");
			tv2.setText(fen_ge + ":");
			tv3.setText(miao_shi + "");
			tv4.setText(miao_ge + "");

			String str = tv1.getText().toString() + tv2.getText().toString()
					+ tv3.getText().toString() + tv4.getText().toString();
			Message message = new Message();
			message.what = 1;// not 0, which would format the time again
			message.obj = str;
			handler.sendMessage(message);
		}
	}

}
