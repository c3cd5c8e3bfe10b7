/*
 * Keeps UpLoadService alive. A thread started in onCreate checks, while isUploadRun is false,
 * whether the process named Process_Name runs, and starts UpLoadService when it does not. Before
 * stopping, UpLoadService broadcasts isUploadRun as true, and the registered receiver copies that
 * into the flag to end the loop; onDestroy sets the flag too.
 */
package com.zennevan.courier.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.zennevan.courier.log.YYLogger;
import com.zennevan.courier.util.AndroidUtil;

/**
 * 守护服务,上传服务进程不在运行时将其拉起
 */
public class WatcherService extends Service {

    private static final String Process_Name = "com.zennevan.courier:uploadservice";//进程名字

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) upload;
    }

    /**
     * Volatile because the receiver and onDestroy write it on the main thread while the loop
     * thread reads it. True ends the loop.
     */
    private volatile boolean isUploadRun = false;

    // 上传服务停止时通知守护服务结束循环
    private final BroadcastReceiver commandWReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields false and keeps the loop running.
            isUploadRun = intent.getBooleanExtra("isUploadRun", false);
        }
    };

    private IWatcherService upload = new IWatcherService.Stub() {
        @Override
        public void stopService() throws RemoteException {
            Intent intent = new Intent(WatcherService.this, UpLoadService.class);
            WatcherService.this.stopService(intent);
        }

        @Override
        public void startService() throws RemoteException {
            Intent intent = new Intent(WatcherService.this, UpLoadService.class);
            WatcherService.this.startService(intent);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        YYLogger.i("WatcherService", "WatcherService onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        isUploadRun = false;
        YYLogger.i("WatcherService:", "onCreate");
        AndroidUtil.registerAppReceiver(this, commandWReceiver, new IntentFilter("com.zennevan.courier.service.CommandWReceiver"));// 只收本应用发出的指令
        Thread wthread = new Thread() {
            @Override
            public void run() {

                // Checks again with no pause between rounds.
                while (!isUploadRun) {
                    boolean isRun = AndroidUtil.isProessRunning(WatcherService.this, Process_Name);
                    if (!isRun) {
                        try {
                            upload.startService();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        wthread.start();
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            upload.startService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commandWReceiver);
        isUploadRun = true;
    }
}
