/*
 * Lets a logged-in courier move the account to a new phone number by verifying both the old and
 * the new number. The old number's SMS key comes in the launch extras. Each resend first shows an
 * image captcha dialog, then asks the server to text a code. Server replies reach `handler`, which
 * stores the returned key in `captcha_key` or `replace_key` depending on `phoneNew`, set by
 * whichever button started the request. Two one-second timers lock the resend buttons for 60
 * seconds and report to `handlerTimer`. A successful change clears the stored login data and opens
 * the login screen, and `onDestroy` unregisters the SMS receiver and cancels both timers.
 */
package com.zennevan.courier.activities.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.ImageInfo;
import com.zennevan.courier.receiver.SMSReceiveAndRead;
import com.zennevan.courier.util.ImgaeConvertUtils;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.SMSUtil;
import com.zennevan.courier.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号确认页面
 */
public class PhoneConfirmActivity extends BaseActivity{
    private TextView tv_phone;
    private EditText et_code;
    private EditText et_phone_new;
    private EditText et_phone_code_new;
    private TextView btn_reCode;
    private TextView btn_reCode_new;
    private TextView btn_finish;
    private TextView tv_back;
    /**
     * Seconds left on the old-number resend lock, with `timeNew` doing the same for the new
     * number; -1 means no countdown has run yet, which `initData` checks before starting one.
     */
    private int time=-1;
    private int timeNew=-1;
    // 倒计时定时器，页面销毁时取消
    private Timer timer;
    private Timer timerNew;
    // 原验证码key
    private String captcha_key;
    // 图片验证码key
    private String img_key;
    // 新手机验证码key
    private String replace_key;
    // 骑手手机号码
    private String courier_phone;
    /**
     * Last image captcha from the server; `showDialog` reads its picture and key, and it is set
     * only when a captcha reply arrives.
     */
    private ImageInfo imgInfo=null;
    /**
     * Registered in `initData` and unregistered in `onDestroy`.
     */
    private SMSReceiveAndRead smsReceiveAndRead;
    //短信接收广播Action
    private String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    // 是当前手机号码还是新手机号码
    private boolean phoneNew=false;
    /**
     * Runs server replies on the main thread; every message first dismisses the loading dialog, so
     * the spinner of any request closes whatever the outcome.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (msg.what){
                //图形验证码
                case Contast.FLAG_GET_IMAGE_SUCCESS:
                    /***
                     * 弹出图片验证码弹窗
                     */
                    imgInfo = (ImageInfo) msg.obj;
                    if (imgInfo != null) {
                        // `phoneNew` was set by the button that asked for the captcha, so the
                        // dialog sends the captcha together with the number whose code is wanted.
                        if(phoneNew){
                            showDialog(et_phone_new.getText().toString());
                        }else{
                            showDialog(courier_phone);
                        }
                    }
                    break;
                case Contast.FLAG_SUCCESS:
                    ToastUtil.makeToastGravity(getApplicationContext(),"手机号码重置成功");
                    /**
                     * 1.清除本地存储信息（骑手信息）
                     * 2.清除APP存储信息
                     * 3.退出登录
                     */
                    XJSApp.getInstance().setCourierId("");
                    XJSApp.getInstance().setCourierSession("");
                    XJSApp.getInstance().setPhone("");
                    XJSApp.getInstance().setPassword("");
                    XJSApp.getInstance().setCourierInfo(null);
                    // Login is started before `finish` so the user lands there rather than on an
                    // earlier screen holding the cleared session.
                    startActivity(new Intent(PhoneConfirmActivity.this, LoginActivity.class));
                    finish();
                    break;
                case Contast.FLAG_AUTH_CODE_SUCCESS:
                    //刷新验证码
                    ToastUtil.makeToastGravity(getApplicationContext(), "已重新发送短信验证码");
                    // Keys are kept per number because `modifyPhone` needs both: `captcha_key` for
                    // the old number's code and `replace_key` for the new one.
                    if (phoneNew){
                        replace_key = msg.getData().getString("captcha_key");
                        tv_phone.setText("验证码已发送到新手机"+et_phone_new.getText().toString());
                        btn_reCode_new.setText("重发验证码");
                        startTimerNew();
                    }else{
                        captcha_key = msg.getData().getString("captcha_key");
                        tv_phone.setText("验证码已发送到原手机" + courier_phone);
                        startTimer();
                    }
                    break;
                case Contast.FLAG_RECEIEVE_MESSAGE_SUCCESS: {
                    /**
                     * 验证码：短信  取短信中的验证码
                     */
                    String contents = msg.obj.toString();
                    // When no code is matched, nothing is filled; otherwise `phoneNew` picks the
                    // field, so an SMS arriving during the new-number step fills the new-number
                    // field.
                    String code = SMSUtil.matchAuthCode(contents);
                    if (!TextUtils.isEmpty(code)) {
                        if (phoneNew) {
                            et_phone_code_new.setText(code);
                        } else {
                            et_code.setText(code);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_re_code:
                    // Clearing the flag routes the coming captcha dialog and the returned SMS key
                    // to the old number.
                    phoneNew=false;
                    showLoadingDialog();
                    // The captcha arrives as `FLAG_GET_IMAGE_SUCCESS`, which opens `showDialog`.
                    HttpForServer.getInstance().getcaptchaImage(PhoneConfirmActivity.this,0,0,loadingDialog,handler);
                    break;
                case R.id.btn_finish:
                    /**
                     *  验证码              et_code.getText().toString(),
                     * 新手机号码           et_phone_new.getText().toString(),
                     * 旧手机号码验证码     captcha_key,
                     * 新手机号码验证码    replace_key,
                     * 新手机验证码          et_phone_code_new.getText().toString(),
                     */
                    if(checkInput()){
                        showLoadingDialog();
                        HttpForServer.getInstance().modifyPhone(PhoneConfirmActivity.this, courier_phone, captcha_key,
                                et_code.getText().toString(), et_phone_new.getText().toString(),
                                replace_key, et_phone_code_new.getText().toString(),handler,loadingDialog);
                    }
                    break;
                case R.id.btn_re_code_new:
                    // The new number must be typed first because the captcha dialog will request
                    // the SMS for the text in `et_phone_new`.
                    if(TextUtils.isEmpty(et_phone_new.getText())){
                        ToastUtil.makeToastGravity(PhoneConfirmActivity.this,"请输入新手机号码");
                    }else{
                        phoneNew=true;
                        showLoadingDialog();
                        HttpForServer.getInstance().getcaptchaImage(PhoneConfirmActivity.this,0,0,loadingDialog,handler);
                    }
                    break;
            }
        }
    };
    @Override
    protected void initUI(View view) {
        tv_phone=(TextView) view.findViewById(R.id.tv_phone);
        et_code=view.findViewById(R.id.et_num);
        et_phone_new=view.findViewById(R.id.et_phone_new);
        et_phone_code_new=view.findViewById(R.id.et_phone_code_new);
        btn_reCode=view.findViewById(R.id.btn_re_code);
        btn_reCode.setOnClickListener(clickListener);
        btn_reCode_new=view.findViewById(R.id.btn_re_code_new);
        btn_reCode_new.setOnClickListener(clickListener);
        btn_finish=(TextView)view.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(clickListener);
        tv_back=(TextView)view.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        /***
         * 注册短信接收广播
         */
        smsReceiveAndRead = new SMSReceiveAndRead();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_ACTION);
        // Highest priority so this receiver is ordered ahead of other receivers of the SMS
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiveAndRead, filter);
        // Without extras, `courier_phone` and `captcha_key` stay null and the label is not set.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            courier_phone=bundle.getString("phone_number");
            captcha_key=bundle.getString("captcha_key");
            tv_phone.setText("验证码已发送到原手机"+courier_phone);
        }
        // The old number's code was already sent before this screen opened, so its countdown
        // starts at once.
        if(time==-1){
            startTimer();
        }
        
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_phone_confirm;
    }
    /**
     * 验证数据校验
     * @return
     */
    private boolean checkInput(){
        boolean flag=false;
        if(et_code.getText()==null||TextUtils.isEmpty(et_code.getText().toString())){
            ToastUtil.makeToastGravity(this,"请输入原手机验证码");
        }else if(et_phone_new.getText()==null||TextUtils.isEmpty(et_phone_new.getText().toString())){
            ToastUtil.makeToastGravity(this,"请输入新手机号码");
        }else if(et_phone_code_new.getText()==null||TextUtils.isEmpty(et_phone_code_new.getText().toString())){
            ToastUtil.makeToastGravity(this,"请输入新手机验证码");
        }else{
            flag=true;
        }
        return flag;
    }
    /***
     * 弹出图片验证码弹窗
     * @param phone 请求验证码的手机号码
     */
    private void showDialog(final String phone){
        View viewDia= LinearLayout.inflate(this,R.layout.dialog_code,null);
        ImageView imageView=viewDia.findViewById(R.id.img_code_);
        if(imgInfo!=null){
            String captcha_base64 = imgInfo.getCaptcha_base64();
            // `img_key` is overwritten for each dialog, so confirming always pairs the typed text
            // with the image shown last.
            img_key = imgInfo.getCaptcha_key();
            if(!TextUtils.isEmpty(captcha_base64)){
                Bitmap bitmap=ImgaeConvertUtils.stringtoBitmap(captcha_base64);
                imageView.setImageBitmap(bitmap);
            }
        }
        final AlertDialog alertDialog=new AlertDialog.Builder(this).setView(viewDia).create();
        alertDialog.show();
        final EditText et_code_=viewDia.findViewById(R.id.et_code_);
        TextView button_ok=viewDia.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry keeps the dialog open; otherwise the text and `img_key` go to the
                // server, whose success reply is `FLAG_AUTH_CODE_SUCCESS` in `handler`.
                if(TextUtils.isEmpty(et_code_.getText().toString())){
                    ToastUtil.makeToastGravity(getApplicationContext(),"请输入验证码");
                }else{
                    alertDialog.dismiss();
                    showLoadingDialog();
                    /**
                     * 调用接口（获取短信验证码）
                     */
                    HttpForServer.getInstance().authCaptcha(PhoneConfirmActivity.this, phone,
                            img_key,et_code_.getText().toString(),loadingDialog,handler);
                }
            }
        });
        TextView button_cancel=viewDia.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Reuses one `LoadingDialog`, which `handler` dismisses when the reply comes.
     */
    private void showLoadingDialog() {
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.showDialog(this);
    }
    /**
     * Locks the old-number resend button for 60 seconds; `handlerTimer` unlocks it when the count
     * reaches 0.
     */
    private void startTimer(){
        time=60;
        btn_reCode.setEnabled(false);
        timer();
    }
    /**
     * 定时器
     */
    private void timer(){
        // The first tick runs at once, so `time` goes from 60 to 59 immediately and reaches 0 on
        // the 60th tick, 59 seconds later; then the task cancels its own timer and the last
        // message unlocks the button.
        timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Changed on the timer thread and read on the main thread in `handlerTimer`.
                time--;
                if(time<=0){
                    timer.cancel();
                }
                // Views can only be updated on the main thread, so each tick is posted; `what` 1
                // means the old-number button.
                handlerTimer.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }
    private void startTimerNew(){
        timeNew=60;
        btn_reCode_new.setEnabled(false);
        timerNew();
    }
    /**
     * 定时器
     */
    private void timerNew(){
        timerNew = new Timer();
        timerNew.schedule(new TimerTask(){
            @Override
            public void run() {
                timeNew--;
                if(timeNew<=0){
                    timerNew.cancel();
                }
                // `what` 2 means the new-number button.
                handlerTimer.sendEmptyMessage(2);
            }
        }, 0, 1000);
    }
    /**
     * 定时器倒计时及结束操作
     */
    Handler handlerTimer=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                if(time<=0){
                    btn_reCode.setEnabled(true);
                    btn_reCode.setText(getResources().getString(R.string.reset_code));
                }else{
                    btn_reCode.setText(getResources().getString(R.string.reset_code)+"("+time+")");
                }
            }else if(msg.what==2){
                if(timeNew<=0){
                    btn_reCode_new.setEnabled(true);
                    btn_reCode_new.setText(getResources().getString(R.string.reset_code));
                }else{
                    btn_reCode_new.setText(getResources().getString(R.string.reset_code)+"("+timeNew+")");
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        // `unregisterReceiver` throws if the receiver is not registered, so the error is only
        // printed and the timer cleanup still runs.
        try {
            if (smsReceiveAndRead != null) {
                unregisterReceiver(smsReceiveAndRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops further ticks from posting label updates after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (timerNew != null) {
            timerNew.cancel();
        }
        super.onDestroy();
    }
}
