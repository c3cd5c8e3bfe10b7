/*
 * Runs the upload loop and pairs it with WatcherService so that each service restarts the other
 * when its process is gone. onCreate starts a watch thread, which launches WatcherService whenever
 * the process named Process_Name is not running. It also starts MyThread, which uploads the stored
 * Baidu location on a fixed cycle, while onStartCommand starts the location client. A stop
 * broadcast clears the session, tells WatcherService to end its loop, sets isMRun and stops both
 * services after a delay. isMRun is shared by both threads, and true ends both loops.
 */
package com.zennevan.courier.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.log.YYLogger;
import com.zennevan.courier.pojo.push.LocationInfo;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.StringUtil;

/**
 * 类功能描述：上传坐标接口
 */
public class UpLoadService extends Service {

    public static final String Process_Name = "com.zennevan.courier:watcher";//进程名字;

    /**
     * The 5000 ms pre-check sleep plus this default gives a cycle of exactly 300000 ms. The field
     * is static and shared within the process.
     */
    public static int interval = 295000;//定时上传的时间
    private Context context;
    private LocationInfo info;//传递过来的参数

    private MyThread thread;
    private String startTime = "0900";
    private String endTime = "2100";

    /**
     * Volatile because the receiver and onDestroy set it on the main thread while two worker
     * threads read it.
     */
    private volatile boolean isMRun = false;
    // 定位相关声明
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener ;
    private String latitude;
    private String longitude;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get the IWatcherService stub, whose methods start or stop
        // WatcherService.
        return (IBinder) uplaod;
    }

    private IWatcherService uplaod = new IWatcherService.Stub() {
        @Override
        public void stopService() throws RemoteException {
            Intent intent = new Intent(UpLoadService.this, WatcherService.class);
            UpLoadService.this.stopService(intent);
        }

        @Override
        public void startService() throws RemoteException {
            Intent intent = new Intent(UpLoadService.this, WatcherService.class);
            UpLoadService.this.startService(intent);
        }
    };

    private final CommandReceiver commandReceiver = new CommandReceiver();

    @Override
    public void onCreate() {
        YYLogger.e("UpLoadService", "onCreate");
        context = getApplicationContext();
        AndroidUtil.registerAppReceiver(this, commandReceiver, new IntentFilter(CommandReceiver.action));// 只收本应用发出的指令
        // 守护进程不在运行时将其拉起
        Thread wthread = new Thread() {
            @Override
            public void run() {
                try {
                    // Polls with no pause between checks and starts WatcherService each time the
                    // process is reported missing. Only isMRun becoming true ends it.
                    while (!isMRun) {
                        boolean isRun = AndroidUtil.isProessRunning(UpLoadService.this, Process_Name);
                        if (!isRun) {
                            uplaod.startService();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        };
        isMRun = false;
        wthread.start();
        // MyThread starts here, before onStartCommand builds the location client. Early cycles
        // therefore find mLocationClient null and request no fix.
        if (thread == null) {
            thread = new MyThread();
        }
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        YYLogger.i("UpLoadService", "UpLoadService onStartCommand");
        // Only a null client is built. One that failed in startLocation and was stopped stays
        // stopped.
        if (mLocationClient == null) {
            startLocation();
        }
        return START_STICKY;
    }


    public void startLocation() {
        try {
            mLocationClient = new LocationClient(this); //声明LocationClient类
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
            option.setCoorType("bd09ll"); // 设置坐标类型
            // A periodic fix every 60000 ms.
            option.setScanSpan(60000 * 1);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            mLocationClient.setLocOption(option);
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener); //注册监听函数
            mLocationClient.start();

        } catch (Exception e) {
            if (null != mLocationClient) {
                mLocationClient.stop();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            // Every memory-trim callback starts WatcherService again, whatever the level.
            uplaod.startService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commandReceiver);
        // Ends both loops. interrupt wakes MyThread from its sleep, while the watch thread sees
        // the flag on its next check.
        isMRun = true;
        if (thread != null) {
            thread.interrupt();
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * 上传参数接收器
     */
    public class CommandReceiver extends BroadcastReceiver {
        public static final String action = "com.zennevan.courier.service.CommandReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !action.equals(intent.getAction())) {
                return;
            }
            info = (LocationInfo) intent.getSerializableExtra("xjsdata");
            if (info != null) {
                YYLogger.e("CommandReceiver", info.toString());
//                停止
                if (info.getIsStop() == 0) {
                        SharedValueUtil.saveSharedString(context, "session", "");
                        SharedValueUtil.saveSharedString(context, "cid", "");
                        // The broadcast sets WatcherService's isUploadRun to true, so its restart
                        // loop ends before the service is stopped.
                        _sendBroadCast_(true);
                        isMRun = true;
                        // The Handler is created in onReceive on the main thread, so stopservice
                        // runs there 3000 ms later, after both loops have been told to end.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopservice();
                            }
                        },3000);
                }else{
//                上传
                    SharedValueUtil.saveSharedString(context, "session", info.getSession());
                    SharedValueUtil.saveSharedString(context, "cid", info.getId());
                    // A terminated MyThread is replaced with a new instance because a Thread
                    // cannot be restarted. A null thread is only logged.
                    isMRun =false;
                    if (thread != null && !thread.isAlive()) {
                        YYLogger.e("CommandReceiver","线程断了 正在重新启动");
                        thread = new MyThread();
                        thread.start();
                    }else if (thread==null){
                        YYLogger.e("CommandReceiver","thread==null");

                    }
                }
                if (!StringUtil.isEmpty(info.getEndTime())) {
                    endTime = info.getEndTime();
                }
                if (!StringUtil.isEmpty(info.getStartTime())) {
                    startTime = info.getStartTime();
                }
                // Values below 20 are ignored. Thread.sleep uses the value as milliseconds.
                if (info.getInterval() >= 20) {
                    YYLogger.i("CommandReceiver 定时上传时间:", info.getInterval() + "");
                    interval = info.getInterval();
                }

            }
        }
    }

    /**
     * 有 session 和 cid 时上传当前坐标
     */
    public void uploadLocation() {
        String session = SharedValueUtil.getSharedString(context, "session");
        String cid = SharedValueUtil.getSharedString(context, "cid");
        // Nothing is uploaded while session or cid is empty, which is the state a stop command
        // leaves.
        if (!StringUtil.isEmpty(session)&&!StringUtil.isEmpty(cid)) {
        if (info == null) {
            info = new LocationInfo();
        }
        info.setSession(session);
        info.setId(cid);
        info.setLan(latitude);
        info.setLon(longitude);
        HttpForServer.getInstance().UploadLocaton2(context, info);
        }
    }

    public void stopservice() {
        Intent intent1 = new Intent(UpLoadService.this, WatcherService.class);
        stopService(intent1);
        stopSelf();
    }


    class MyThread extends Thread {
        @Override
        public void run() {
            try {
                while (!isMRun) {
                    Thread.sleep(5000);
                    if (bg()) {
                        uploadLocation();
                    }
                    YYLogger.e("MyThread111","线程开始睡眠");
                    Thread.sleep(interval);
                    YYLogger.e("MyThread222","线程苏醒");

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns true only inside the DateUtill.lt window and with the network up. In that case
         * it asks for one fix if the client exists but is not started.
         */
        boolean bg() {
            boolean flag = false;
            int startVsNow = DateUtill.lt(startTime);
            int endVsNow = DateUtill.lt(endTime);
            if (startVsNow < 0 && endVsNow > 0) {
                if (!AndroidUtil.isNetworkConnected(context)) {
                    YYLogger.i("UpLoad bg", "没有网络!!!!");
                } else {
                    flag = true;
                    if (mLocationClient!=null && !mLocationClient.isStarted()){
                        YYLogger.i("UpLoadService", "请求百度地图定位");
                        mLocationClient.requestLocation();
                    }
                }
            } else {
                YYLogger.e("uplaod bg", "时间不对");
            }
            return flag;
        }

    }


    /**
     * 类功能描述:定位坐标
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // These fields stay null until the first fix.
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";

        }
    }

    /**
     * 通知应用这个消息 stopservice
     * @param is
     */
    public void _sendBroadCast_(boolean is) {
        // The action matches the filter WatcherService registers, and the extra becomes its
        // isUploadRun flag.
        Intent mIntent = new Intent();
        mIntent.setAction("com.zennevan.courier.service.CommandWReceiver");
        mIntent.putExtra("isUploadRun", is);
        sendBroadcast(mIntent);
    }
}
