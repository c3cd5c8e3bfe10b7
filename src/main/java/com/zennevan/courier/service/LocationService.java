/*
 * Runs a foreground service that tracks the device with the Baidu LocationClient and regularly
 * uploads the last stored coordinates to the server. Commands arrive as broadcasts to
 * CommandReceiver carrying a LocationInfo. They start or stop uploading, store session and cid in
 * shared preferences, and change the upload window and interval. MyLocationListener writes
 * latitude and longitude as strings, and MyThread reads them each cycle through bg() and
 * uploadLocation(). onStartCommand, onDestroy, the receiver and the thread all share the isRun
 * flag, and setting it true ends the loop.
 */
package com.zennevan.courier.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.log.YYLogger;
import com.zennevan.courier.pojo.push.LocationInfo;
import com.zennevan.courier.util.AndroidUtil;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.StringUtil;

/**
 * 类功能描述：上传坐标接口
 * (需要定义为多进程访问服务
 * 1:此服务挂了就启动
 * 2:被要求关闭就关掉
 * 3:时间间隔变化在此服务变化
 * )
 */
public class LocationService extends Service {

    public static final String Process_Name = "com.zennevan.courier:locationservice";//进程名字;
    private Context context;
    /**
     * Holds the last LocationInfo from CommandReceiver. uploadLocation reuses this object and
     * overwrites its session, id and coordinates, or creates an empty one if no command has
     * arrived.
     */
    private LocationInfo info;//传递过来的参数

    /**
     * This is a stop flag: MyThread loops while it is false, and onDestroy or a stop command sets
     * it true.
     */
    private boolean isRun =false;
    private MyThread thread;
    private CommandReceiver commandReceiver;
    /**
     * These window bounds are passed to DateUtill.lt in bg(). CommandReceiver replaces them only
     * with non-empty values.
     */
    private String startTime = "0900";
    private String endTime = "2100";
    /**
     * Pause in milliseconds after each attempt. It is static, so it is shared process-wide. With
     * the 5000 ms pre-check sleep, a default cycle lasts 305000 ms.
     */
    public static int interval = 300000;//定时上传的时间
    // 定位相关声明
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    private String latitude;
    private String longitude;
    public static final String action = "com.zennevan.courier.service.locationService.action";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 第一次启动服务时的方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        commandReceiver = new CommandReceiver();
        IntentFilter commandintentFilter = new IntentFilter();
        commandintentFilter.setPriority(1000);
        commandintentFilter.addAction(CommandReceiver.action);
        AndroidUtil.registerAppReceiver(this, commandReceiver, commandintentFilter);// 只收本应用发出的指令
        Notification notification = new Notification();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(this, "Location Upload", "Location Upload", pintent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0 起前台服务的通知须有渠道
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("location", "Location Upload", NotificationManager.IMPORTANCE_LOW));
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId("location").build();
        }
        startForeground(1, notification);// id 不能为 0
    }

    /**
     * 当服务不是第一次启动时,服务已经onCreate(),onStartCommand()方法将是唯一被调用的方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears the stop flag, so a restart after a stop command lets the loop run again.
        isRun = false;
        YYLogger.e("LocationService","onStartCommand 重新执行");

        // Covers a client that exists but is not started, such as one stopped after startLocation
        // caught an exception.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            YYLogger.e("mLocationClient", "mLocationClient is stop but not null,so reStart");
            mLocationClient.stop();
            mLocationClient.start();
        }

        if (mLocationClient == null ) {
            YYLogger.e("mLocationClient", "mLocationClient is null,so reBulid");
            startLocation();
        }
        if (thread == null) {
            thread = new MyThread();
        }
        if (!thread.isAlive()) {
            thread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
        }
        // Ending the loop takes both steps. isRun fails the while condition, and interrupt wakes
        // the sleeping thread so that run() exits through InterruptedException.
        isRun = true;
        if (thread != null) {
            thread.interrupt();
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }


    /**
     * 类功能描述:定位坐标
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Called for each fix. Until the first one these fields stay null, so an earlier
            // upload sends null coordinates.
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";

        }
    }

    /**
     * Requests high-accuracy bd09ll fixes every 5000 ms with GPS on. On an exception the client is
     * stopped but the field keeps it, so onStartCommand restarts it instead of rebuilding it.
     */
    public void startLocation() {
        try {
            mLocationClient = new LocationClient(this); //声明LocationClient类
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(5000);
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

    /**
     * Returns true only when DateUtill.lt is negative for startTime, positive for endTime, and the
     * network is up; otherwise it logs why. If the client exists but is not started, it asks for
     * one fix, and the upload that follows uses whatever coordinates are already stored.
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


    class MyThread extends Thread {
        @Override
        public void run() {
            try {
                // Each cycle sleeps 5000 ms, checks bg(), uploads, then sleeps for interval. With
                // interval 300000 that is one attempt about every 305 seconds.
                while (!isRun) {
                    Thread.sleep(5000);
                    if (bg()) {
                        YYLogger.e("MyThread","开始上传经纬度");
                        uploadLocation();
                    }
                    Thread.sleep(interval);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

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
            // A missing extra leaves info null, so the command is ignored.
            info = (LocationInfo) intent.getSerializableExtra("xjsdata");

            if (info != null) {
                YYLogger.e("CommandReceiver", info.toString());
                // A value of 0 means stop and 1 means start or update. Any other value changes
                // only the window and interval below.
                if (info.getIsStop() == 0) {//停止
                    try {
                        isRun = true;

                        // Cleared values are what later uploads send, until a start command stores
                        // new ones.
                        SharedValueUtil.saveSharedString(context, "session", "");
                        SharedValueUtil.saveSharedString(context, "cid", "");
                        //停止点
                        if (thread != null && thread.isAlive()) {
                            thread.interrupt();//停止线程
                            // Nulling the field lets onStartCommand create a fresh thread, since a
                            // Thread object cannot be started twice.
                            thread = null;
                        }
                        if (mLocationClient != null) {
                            mLocationClient.stop();
                        }

                    } catch (Exception e) {

                    } finally {
                        // stopSelf runs in finally, so the service stops even if a step above
                        // throws. The receiver stays registered until onDestroy.
                        stopSelf();
                    }
                } else if (info.getIsStop() == 1) {
                    //开始或修改信息
                    isRun = false;
                    SharedValueUtil.saveSharedString(context, "session", info.getSession());
                    SharedValueUtil.saveSharedString(context, "cid", info.getId());
                }

                if (!StringUtil.isEmpty(info.getEndTime())) {
                    endTime = info.getEndTime();
                }
                if (!StringUtil.isEmpty(info.getStartTime())) {
                    startTime = info.getStartTime();
                }
                // Values under 20 are ignored and the current interval kept. Thread.sleep uses the
                // value directly as milliseconds, and the window and interval updates apply after
                // stop and start commands alike.
                if (info.getInterval() >= 20) {
                    YYLogger.i("CommandReceiver 定时上传时间:", info.getInterval() + "");
                    interval = info.getInterval();
                }

            }
        }
    }

    /**
     * 上传当前坐标
     */
    public void uploadLocation() {
        // Session and cid come from shared preferences rather than from info, so a recreated info
        // still carries the last saved values.
        String session = SharedValueUtil.getSharedString(context, "session");
        String cid = SharedValueUtil.getSharedString(context, "cid");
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
