/*
 * Handles one custom broadcast action by reading a serialized push payload from the intent extras
 * and dispatching on its numeric type. Type 8 reacts to the app-wide upload flag, type 6 depends
 * on the static Contast.isNew flag and the payload style, type 7 goes to the current activity, and
 * everything else goes to the push callback registered on XJSApp.
 */
package com.zennevan.courier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.inter.IPushCallBack;
import com.zennevan.courier.log.YYLogger;
import com.zennevan.courier.pojo.push.JPushReciver;
import com.zennevan.courier.service.LocationService;
import com.zennevan.courier.util.PollingUtils;

import java.io.Serializable;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zennevan.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())){
            if (intent == null) return;
            if (intent.getExtras() == null) return;
            // The payload under "XJSMSG" must be a JPushReciver, since every branch below casts
            // it.
            Serializable serializable = intent.getExtras().getSerializable("XJSMSG");
            if (serializable == null){
                YYLogger.i("MessageReceiver", "没有接收到推送的数据");
            }else{
                if (((JPushReciver)serializable).getType() == 8){
                    // With the upload flag set, the app broadcasts 1; otherwise the polling
                    // LocationService is stopped by its action string before 0 is broadcast.
                    if (XJSApp.getInstance().getIsUpload()) {
                        XJSApp.getInstance()._sendBroadCast(1);
                    } else {
                        PollingUtils.stopPollingService(context, LocationService.class,
                                "com.zennevan.courier.service.locationService.action");
                        XJSApp.getInstance()._sendBroadCast(0);
                    }
                }else{
                    IPushCallBack iPushCallBack = XJSApp.getInstance().getIPushCallBack();
                    BaseActivity topActivity = XJSApp.getInstance().getCurrentActivity();
                    if (((JPushReciver)serializable).getType() == 6 && Contast.isNew && iPushCallBack != null){
                        iPushCallBack.pushCallBack((JPushReciver)serializable);
                    }else if (((JPushReciver)serializable).getType() == 6 && !Contast.isNew){
                        if ("tips".equals(((JPushReciver)serializable).getStyle())){
                            Contast.IsShow = true;
                            if (iPushCallBack != null) iPushCallBack.pushCallBack((JPushReciver)serializable);
                        }else if ("pop".equals(((JPushReciver)serializable).getStyle())){
                            // A missing or finishing activity ends handling silently.
                            if (topActivity == null || topActivity.isFinishing()) return;
                            topActivity.showNewsDialog((JPushReciver)serializable);
                        }
                    }else if (((JPushReciver)serializable).getType() == 7){
                        YYLogger.i("MessageReceiver", "弹出下载对话框");
                        if (topActivity == null || topActivity.isFinishing()) return;
                        // Clears the static isUpdateApp flag before the activity is asked to show
                        // the update.
                        BaseActivity.isUpdateApp = false;
                        topActivity.lookUpdateApk(true);
                    }else {
                        // Type 6 with isNew set but no callback also lands here and is dropped.
                        if (iPushCallBack != null) iPushCallBack.pushCallBack((JPushReciver)serializable);
                    }
                }
            }
        }
    }
}
