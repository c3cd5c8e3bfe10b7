/*
 * Second step of the password reset: it takes the phone number and captcha key passed in the
 * intent extras, lets the user enter the SMS code and a new password twice, and submits them
 * through HttpForServer. Every server reply comes back on `handler` as a message flag. Resending
 * the SMS is a two-stage chain: fetch an image captcha, answer it in a dialog, then request the
 * SMS, which restarts a 60-second countdown on the resend button. An SMS broadcast receiver and
 * the countdown Timer are created during setup and released in onDestroy.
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

public class PasswordConfirmActivity extends BaseActivity{
	
	private TextView tv_back;
	private TextView tv_phone;
	private EditText et_code;
	private EditText et_password_new;
	private EditText et_password_confirm;
	private TextView btn_finish;
    private TextView btn_reCode;
    
    private String phone;
    private String captcha_key;
    /**
     * Seconds left on the resend countdown; the initial -1 means no countdown has run yet, which
     * is how initData knows to start the first one.
     */
    private int time =-1;
    // 倒计时定时器，页面销毁时取消
    private Timer timer;
    private ImageInfo imgInfo = null;
    
    private SMSReceiveAndRead smsReceiveAndRead;
    private String SMS_ACTION ="android.provider.Telephony.SMS_RECEIVED";
	
    /**
     * Handles server replies and incoming SMS text on the main thread, hiding the loading dialog
     * before acting on any flag.
     */
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog !=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case Contast.FLAG_ERROR:
				ToastUtil.makeToastGravity(getApplicationContext(), msg.obj.toString());
				break;
			case Contast.FLAG_GET_IMAGE_SUCCESS:
				imgInfo = (ImageInfo) msg.obj;
				if(imgInfo!=null){
					showDialog();
				}
				break;
			case Contast.FLAG_AUTH_CODE_SUCCESS:
				ToastUtil.makeToastGravity(getApplicationContext(), "已重新发送短信验证码");
				// The key from the resend reply replaces the intent's key, so the final request
				// pairs the newest SMS code with its own key.
				captcha_key = msg.getData().getString("captcha_key");
				startTimer();
				break;
			case Contast.FLAG_RECEIEVE_MESSAGE_SUCCESS:
				String code = msg.obj.toString();
				// If SMSUtil finds no code in the text, the field keeps whatever the user typed.
				code =SMSUtil.matchAuthCode(code);
				if(!TextUtils.isEmpty(code)){
					et_code.setText(code);
					
				}
				break;
			case Contast.FLAG_PASS_SUCCESS:
				ToastUtil.makeToastGravity(getApplicationContext(), "密码重置成功");
				if(et_password_new.getText()!=null){
					// The new password is stored in the app singleton before the login screen
					// opens.
					XJSApp.getInstance().setPassword(et_password_new.getText().toString());
				}
				startActivity(new Intent(PasswordConfirmActivity.this, LoginActivity.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initUI(View view) {
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		et_code = (EditText) view.findViewById(R.id.et_num);
		et_password_new = (EditText) view.findViewById(R.id.et_password_new);
		et_password_confirm = (EditText) view.findViewById(R.id.et_password_confirm);
		
		btn_finish = (TextView) view.findViewById(R.id.btn_finish);
		btn_reCode = (TextView) view.findViewById(R.id.btn_re_code);
		
		tv_back.setOnClickListener(clickListener);
		btn_finish.setOnClickListener(clickListener);
		btn_reCode.setOnClickListener(clickListener);
		
	}

	@Override
	protected void initData() {
		smsReceiveAndRead = new SMSReceiveAndRead();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this screen.
		registerReceiver(smsReceiveAndRead, filter);
		Bundle bundle = getIntent().getExtras();
		if(bundle !=null){
			phone = bundle.getString("phone_number");
			captcha_key = bundle.getString("captcha_key");
			tv_phone.setText("验证码已发送到手机"+phone);
		}
		if(time==-1){
			startTimer();
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_password_confirm;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_re_code:
				showLoadingDialog();
				// Resending starts with an image captcha; the SMS itself is only requested after
				// the user answers it in showDialog.
				HttpForServer.getInstance().getcaptchaImage(PasswordConfirmActivity.this,0,0, loadingDialog, handler);
				break;
			case R.id.btn_finish:
				if(checkInput()){
					showLoadingDialog();
					HttpForServer.getInstance().passwordForget(PasswordConfirmActivity.this, 
							phone, captcha_key, et_code.getText().toString(), 
							et_password_new.getText().toString(), 
							et_password_confirm.getText().toString(), loadingDialog, handler);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Checks, in order, the SMS code, new password, confirmation and their match, and toasts only
	 * the first failure; for new "abc" and confirm "abd" it reaches the last check and returns
	 * false.
	 */
	private boolean checkInput(){
		boolean isOk = false;
		if(et_code.getText()==null ||
				TextUtils.isEmpty(et_code.getText().toString())){
			ToastUtil.makeToastGravity(PasswordConfirmActivity.this, "请输入验证码");
		}else if(et_password_new.getText()==null ||
				TextUtils.isEmpty(et_password_new.getText().toString())){
			ToastUtil.makeToastGravity(PasswordConfirmActivity.this, "请输入新密码");
		}else if(et_password_confirm.getText()==null ||
				TextUtils.isEmpty(et_password_confirm.getText().toString())){
			ToastUtil.makeToastGravity(PasswordConfirmActivity.this, "请输入确认密码");
		}else if(!et_password_new.getText().toString().equals(
				et_password_confirm.getText().toString())){
			ToastUtil.makeToastGravity(PasswordConfirmActivity.this, "两次密码不一致");
		}else{
			isOk =true;
		}
		return isOk;
	}
	
	private void showDialog() {
		View view = LinearLayout.inflate(this, R.layout.dialog_code, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.img_code_);
		if(imgInfo!=null){
			String captcha_base64 = imgInfo.getCaptcha_base64();
			// This overwrites captcha_key, so authCaptcha below sends the key that belongs to the
			// image being shown.
			captcha_key = imgInfo.getCaptcha_key();
			if(!TextUtils.isEmpty(captcha_base64)){
				Bitmap bitmap = ImgaeConvertUtils.stringtoBitmap(captcha_base64);
				imageView.setImageBitmap(bitmap);
			}
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).create();
		alertDialog.show();
		final EditText et_code_ = (EditText) view.findViewById(R.id.et_code_);
		TextView button_ok = (TextView) view.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(et_code_.getText().toString())){
					ToastUtil.makeToastGravity(getApplicationContext(), "请输入验证码");
				}else{
					alertDialog.dismiss();
					showLoadingDialog();
					// Its reply comes back to `handler` as FLAG_AUTH_CODE_SUCCESS, which restarts
					// the countdown, or as FLAG_ERROR.
					HttpForServer.getInstance().authCaptcha(
							PasswordConfirmActivity.this, 
							phone, captcha_key, et_code_.getText().toString(), loadingDialog, handler);
				}
			}
		});
		TextView button_cancel = (TextView) view.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}
	
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		loadingDialog.showDialog(this);
	}
	
	/**
	 * The resend button is disabled here and re-enabled only when the countdown reaches zero in
	 * handlerTimer.
	 */
	private void startTimer(){
		time =60;
		btn_reCode.setEnabled(false);
		timer();
	}
	
	/**
	 * TimerTask runs on the Timer's own thread, so button updates are posted here to run on the
	 * main thread.
	 */
	Handler handlerTimer = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(time<=0){
				btn_reCode.setEnabled(true);
				btn_reCode.setText(getResources().getString(R.string.reset_code));
			}else{
				btn_reCode.setText(getResources().getString(R.string.reset_code)+"("+time+")");
			}
		};
	};
	
	private void timer(){
		timer = new Timer();
		// Runs at once and then every 1000 ms: 60 becomes 59 on the first run, and the 59th run
		// reaches 0, cancels the timer and leaves the button enabled.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				if(time<=0){
					timer.cancel();
				}
				handlerTimer.sendEmptyMessage(0);
			}
		},0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; catching that keeps the
		// timer cancel and super.onDestroy from being skipped.
		try {
			if(smsReceiveAndRead !=null){
				unregisterReceiver(smsReceiveAndRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	
}
