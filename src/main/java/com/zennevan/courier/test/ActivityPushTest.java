/*
 * Diagnostic screen that runs a background timer once a second. Each run checks whether the device
 * has an available network, whether JPush reports a connection, and whether the JPush PushService
 * is among the running services, and it raises a shared counter in XJSApp for each check that
 * passes. After each run the timer posts an empty message to the static handler, which rewrites
 * all ten text views from those counters plus a fresh live reading of each state. The buttons
 * reset the counters, start the timer, toggle XJSApp.isGet, and show the test order list before
 * sending each order. The views sit in static fields so the static handler can reach them, so the
 * handler depends on initUI having filled them.
 */
package com.zennevan.courier.test;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.util.ToastUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityPushTest extends BaseActivity {

    /**
     * Static so the static handler can write to it; assigned in initUI.
     */
    private static TextView tv_text1;
    private static TextView tv_text2;
    private static TextView tv_text3;
    private static TextView tv_text4;
    private static TextView tv_text5;
    private static TextView tv_text6;
    private static TextView tv_text7;
    private static TextView tv_text8;
    private static TextView tv_text9;
    private static TextView tv_text10;
    private static Button button;
    private static Button button2;
    private static Button button3;
    private static Button button4;

    @Override
    protected void initData() {

    }


    /**
     * Calls orderAssignSuccess once per entry of XJSApp.test_orders, in list order, passing null
     * and 0 as the last two arguments; an empty list sends nothing.
     */
    void getList()
    {
        for (int i = 0; i < XJSApp.test_orders.size(); i++) {
            HttpForServer.getInstance().orderAssignSuccess(this, XJSApp.test_orders.get(i), null, 0);
        }

    }
    @Override
    protected void initUI(View v) {
        tv_text1 = (TextView) v.findViewById(R.id.tv_text1);
        tv_text2 = (TextView) v.findViewById(R.id.tv_text2);
        tv_text3 = (TextView) v.findViewById(R.id.tv_text3);
        tv_text4 = (TextView) v.findViewById(R.id.tv_text4);
        tv_text5 = (TextView) v.findViewById(R.id.tv_text5);
        tv_text6 = (TextView) v.findViewById(R.id.tv_text6);
        tv_text7 = (TextView) v.findViewById(R.id.tv_text7);
        tv_text8 = (TextView) v.findViewById(R.id.tv_text8);
        tv_text9 = (TextView) v.findViewById(R.id.tv_text9);
        tv_text10 = (TextView) v.findViewById(R.id.tv_text10);

        button = (Button) v.findViewById(R.id.button);
        button2 = (Button) v.findViewById(R.id.button2);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroes every counter the timer and handler display, so a new run counts from 0;
                // the labels only change on the next handler message.
                XJSApp.network_count = 0;
                XJSApp.connection_count = 0;
                XJSApp.service_ount = 0;
                XJSApp.count = 0;
                XJSApp.order_count = 0;
                XJSApp.order_count_visible =0;
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts sampling; the first sample runs one second after the click.
                starTimer();
            }
        });



        button4 = (Button) v.findViewById(R.id.button4);
        // The label shows the value of XJSApp.isGet when the screen is built and is rewritten
        // after every toggle.
        button4.setText("统计状态:" + XJSApp.isGet);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XJSApp.isGet = !XJSApp.isGet;
                button4.setText("统计状态:" + XJSApp.isGet);
            }
        });

        button3 = (Button) v.findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appends XJSApp.test_orders through its toString, so it shows the list
                // contents; getList then sends each entry.
                ToastUtil.makeToastGravity(ActivityPushTest.this, "推送订单总数：" + XJSApp.test_orders);
                getList();
            }
        });


    }

    @Override
    protected int getLayout() {
        return R.layout.activity_push_test;
    }


    /**
     * Holds the most recently started timer; only starTimer assigns it.
     */
    Timer timer = null;

    /**
     * Schedules a TimerTask with a one-second delay and a one-second period on the Timer's own
     * thread. Each run increments XJSApp.count, then raises each of the three check counters only
     * when its check passes, so after n runs each one lies between 0 and n. For example, 10 runs
     * with the network down for 3 of them give count 10 and network_count 7.
     */
    void starTimer() {
        /**创建计时器*/
        timer = new Timer();
        /**启动定时器*/
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                XJSApp.count ++;
                if (isNetworkConnected(getApplicationContext()))
                {
                    XJSApp.network_count++;
                    Log.i("NetWork", "当前网络状态：" + isNetworkConnected(getApplicationContext()));
                }else {
                    Log.w("NetWork", "当前网络状态：" + isNetworkConnected(getApplicationContext()));

                }

                if (JPushInterface.getConnectionState(getApplicationContext()))
                {
                    XJSApp.connection_count++ ;
                    Log.i("ConnectionState", "ConnectionState:" + JPushInterface.getConnectionState(getApplicationContext()));
                }else {
                    Log.w("ConnectionState", "ConnectionState:" + JPushInterface.getConnectionState(getApplicationContext()));

                }

                if (isServiceRunning(getApplicationContext(),"cn.jpush.android.service.PushService"))
                {
                    XJSApp.service_ount++;
                    Log.i("PushService", "PushService_status:" +true);
                }else {
                    Log.w("PushService", "PushService_status:" +false);
                }

                // Views must not be touched from the timer thread, so the redraw is handed to the
                // handler's looper thread.
                handler.sendEmptyMessage(0);
            }
        }, 1000,1000);


    }


    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * initializes this class. It ignores msg.what: every message redraws all ten views, the first
     * six from the counters and the last four from live checks using XJSApp's application context.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_text6.setText("订单确认收到订单数:" + XJSApp.order_count_visible);
            tv_text5.setText("接到推送总数：" + XJSApp.order_count);

            tv_text4.setText("总测试数:" + XJSApp.count);
            tv_text1.setText("网络连接正常:"+XJSApp.network_count);
            tv_text2.setText("极光连接状态正常："+XJSApp.connection_count);
            tv_text3.setText("极光service状态正常："+XJSApp.service_ount);

            tv_text7.setText("当前网络状态："+isNetworkConnected(XJSApp.getInstance().getApplicationContext()));
            // isPushStopped is negated so the label reads true while push is running.
            tv_text8.setText("极光打开状态："+ (!JPushInterface.isPushStopped(XJSApp.getInstance().getApplicationContext())));
            tv_text9.setText("极光连接状态："+JPushInterface.getConnectionState(XJSApp.getInstance().getApplicationContext()));
            tv_text10.setText("PushService状态："+ isServiceRunning(XJSApp.getInstance().getApplicationContext(),"cn.jpush.android.service.PushService"));

        }
    };
    //判断服务是否开启
    public static boolean isServiceRunning(Context mContext, String className) {
        // Scans at most 200 entries from getRunningServices and stops at the first whose component
        // class name equals className exactly; no match, or an empty list, leaves the result
        // false.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> vs = activityManager.getRunningServices(200);
        for (ActivityManager.RunningServiceInfo serviceInfo : vs) {
            if (serviceInfo.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    /**
     * 检测网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network yields false; otherwise the result is the active
        // network's isAvailable flag.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
