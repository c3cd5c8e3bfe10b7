/*
 * Runs the second registration screen: it takes the phone number and captcha key passed from the
 * phone screen, lets the user type the SMS code and a password twice, and checks the code with the
 * server before moving on. Server calls made through HttpForServer report back to handler by
 * message code, and a passed check opens RegisterCourierActivity carrying the filled
 * RegisterUserInfo. Resending the SMS code goes through an image captcha dialog: the image reply
 * opens showDialog, whose confirm button asks for a new SMS code, and that reply stores the new
 * key and restarts the 60-second countdown. A receiver registered in initData feeds SMS text to
 * the same handler, and onDestroy unregisters it and cancels the timer.
 */
package com.zennevan.courier.activities.user.register;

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
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.ImageInfo;
import com.zennevan.courier.pojo.RegisterUserInfo;
import com.zennevan.courier.receiver.SMSReceiveAndRead;
import com.zennevan.courier.util.ImgaeConvertUtils;
import com.zennevan.courier.util.SMSUtil;
import com.zennevan.courier.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordSettingActivity extends BaseActivity {
	private TextView tv_back;
	private TextView tv_phone;
	private EditText et_code ;
	private EditText et_password_new;
	private EditText et_password_confirm;
	private TextView btn_finish;
	private TextView btn_reCode;
	private String phone;
	/**
	 * Key for the current SMS code, sent along with the typed code in validCaptcha and replaced
	 * whenever a resend succeeds.
	 */
	private String captcha_key;	
	/**
	 * Seconds left in the resend countdown; -1 means no countdown has run yet, which is how
	 * initData decides to start the first one.
	 */
	private int time = -1;
	private Timer timer;//倒计时定时器，页面销毁时取消
	private ImageInfo imgInfo = null;
	/**
	 * Key of the image captcha shown in the dialog, kept apart from captcha_key because it goes to
	 * authCaptcha rather than validCaptcha.
	 */
	private String captcha_key1;
	private String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private SMSReceiveAndRead smsReceiveAndRead;
	/**
	 * Filled in steps: keys and phone in initData, code and passwords in checkInput, then handed
	 * whole to the next screen.
	 */
	private RegisterUserInfo registerUserInfo = null;
	@Override
	protected void initUI(View view) {
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		et_code = (EditText) view.findViewById(R.id.et_num);
		et_password_new = (EditText) view.findViewById(R.id.et_password_new);
		et_password_confirm = (EditText) view.findViewById(R.id.et_password_confirm);
		btn_finish = (TextView) view.findViewById(R.id.btn_finish);
		btn_reCode = (TextView) view.findViewById(R.id.btn_re_code);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(clickListener);
		btn_finish.setOnClickListener(clickListener);
		btn_reCode.setOnClickListener(clickListener);
	}

	@Override
	protected void initData() {		
		// The receiver stays registered until onDestroy; the highest priority puts it first in
		// line for the SMS broadcast.
		smsReceiveAndRead  = new SMSReceiveAndRead();
	    IntentFilter filter = new IntentFilter();  
	    filter.addAction(SMS_ACTION);  
	    filter.setPriority(Integer.MAX_VALUE); //设置最高优先级     
	    this.registerReceiver(smsReceiveAndRead, filter);
		// Extras are expected under phone_number and captcha_key, from the reply bundle forwarded
		// by RegisterPhoneActivity.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			phone = bundle.getString("phone_number");
			captcha_key = bundle.getString("captcha_key");
			tv_phone.setText("验证码已发送到手机"+ phone);	
			registerUserInfo = new RegisterUserInfo();
			registerUserInfo.setCaptcha_key(captcha_key);
			registerUserInfo.setPhone(phone);
		}		
		// The previous screen has just sent an SMS, so the countdown starts at once and the resend
		// button stays disabled for 60 seconds.
		if(time == -1){
			startTimer();
		}		
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_re_code://重新发送验证码
				// Resending first fetches an image captcha; the reply arrives as
				// FLAG_GET_IMAGE_SUCCESS and opens the dialog.
				HttpForServer.getInstance().getcaptchaImage(PasswordSettingActivity.this,0, 0,loadingDialog, handler);
				break;
			case R.id.btn_finish://注册第一步
				if(checkInput()){
					// checkInput must pass first, since it also copies the code and passwords into
					// registerUserInfo; only a FLAG_PASS_SUCCESS reply moves to the next screen.
					HttpForServer.getInstance().validCaptcha(PasswordSettingActivity.this, phone, captcha_key, et_code.getText().toString(), loadingDialog, handler);
				}
				break;
			}
		}
	};
	
	//检查输入内容
	private boolean checkInput(){
		// Checks run in order and only the first failing one shows a toast, so an empty code with
		// mismatched passwords reports only the code; registerUserInfo is written only when all
		// pass.
		boolean isOk = false;
		if(et_code.getText() == null || TextUtils.isEmpty(et_code.getText().toString())){
			ToastUtil.makeToastGravity(PasswordSettingActivity.this, "请输入验证码");
		}else if(et_password_new.getText() == null || TextUtils.isEmpty(et_password_new.getText().toString())){
			ToastUtil.makeToastGravity(PasswordSettingActivity.this, "请输入新密码");
		}else if(et_password_confirm.getText() == null || TextUtils.isEmpty(et_password_confirm.getText().toString())){
			ToastUtil.makeToastGravity(PasswordSettingActivity.this, "请输入确认密码");
		}else if(!et_password_new.getText().toString().equals(et_password_confirm.getText().toString())){
			ToastUtil.makeToastGravity(PasswordSettingActivity.this, "两次密码不一致");
		}else{
			isOk = true;
			registerUserInfo.setCaptcha_content(et_code.getText().toString());
			registerUserInfo.setNew_password(et_password_new.getText().toString());
			registerUserInfo.setRepeat_password(et_password_confirm.getText().toString());
		}
		return isOk;
	}
	// 当有发送验证码时，显示对话框
		private void showDialog() {
			// Builds a fresh dialog on each call from imgInfo, decoding its base64 image and
			// saving its key in captcha_key1; an empty base64 string leaves the image blank.
			View parent = LinearLayout.inflate(this, R.layout.dialog_code, null); 
			ImageView imageView = (ImageView) parent.findViewById(R.id.img_code_);
			if(imgInfo != null){
			  String captcha_base64 = imgInfo.getCaptcha_base64();
			  captcha_key1 = imgInfo.getCaptcha_key();
			  if(!TextUtils.isEmpty(captcha_base64)){
				  Bitmap bitmap = ImgaeConvertUtils.stringtoBitmap(captcha_base64);
				  imageView.setImageBitmap(bitmap);
			  }			  
			}	
			final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(parent).create();
			alertDialog.show();
			final EditText et_code_ = ((EditText) parent.findViewById(R.id.et_code_));
			TextView button_ok = ((TextView) parent.findViewById(R.id.button_ok));
			button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty answer keeps the dialog open; otherwise it closes and the server is
					// asked to resend the SMS code, answered by FLAG_AUTH_CODE_SUCCESS.
					if (TextUtils.isEmpty(et_code_.getText().toString())) {
						ToastUtil.makeToastGravity(getApplicationContext(), "请输入验证码");
					} else {
						alertDialog.dismiss();
						HttpForServer.getInstance().authCaptcha(PasswordSettingActivity.this, phone, captcha_key1, et_code_.getText().toString(), loadingDialog, handler);
					}
				}
			});
			TextView button_cancel = ((TextView) parent.findViewById(R.id.button_cancel));
			button_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {					
					alertDialog.dismiss();
				}
			});
	}	
	/**
	 * Receives results of server calls and of the SMS receiver, switching on msg.what; codes not
	 * listed are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.FLAG_ERROR://提示错误
				ToastUtil.makeToastGravity(getApplicationContext(), msg.obj.toString());
				break;
			case Contast.FLAG_GET_IMAGE_SUCCESS://获取图片验证码						
				imgInfo = (ImageInfo) msg.obj;
				if(imgInfo != null){
					showDialog();
				}				
				break;
			case Contast.FLAG_AUTH_CODE_SUCCESS://重新获取短信验证码
				ToastUtil.makeToastGravity(getApplicationContext(), "已重新发送短信验证码");
				// The resend reply carries a new key in its data bundle; storing it in both places
				// keeps validCaptcha and the next screen on the same key.
				captcha_key = msg.getData().getString("captcha_key");
				registerUserInfo.setCaptcha_key(captcha_key);
				startTimer();
				break;
			case Contast.FLAG_RECEIEVE_MESSAGE_SUCCESS://自动识别
				String code = msg.obj.toString();
				// matchAuthCode pulls the code out of the message text; when nothing matches, the
				// field keeps what the user typed.
				code = SMSUtil.matchAuthCode(code);
				if(!TextUtils.isEmpty(code)){
					et_code.setText(code);
				}
				break;
			case Contast.FLAG_PASS_SUCCESS:
				Intent intent = new Intent(PasswordSettingActivity.this,RegisterCourierActivity.class);
				intent.putExtra("registerUserInfo", registerUserInfo);
				startActivity(intent);
				break;
			}
		}
	};		
	/**
	 * Resets the count to 60 and disables the resend button; handlerTimer enables it again when
	 * the count reaches zero.
	 */
	private void startTimer(){
		time = 60;
		btn_reCode.setEnabled(false);		
		timer();	
	}
	private void timer() {
		timer = new Timer();
		// Ticks at once, then every 1000 ms on the timer thread, so the task only counts down and
		// posts to handlerTimer, which updates the views; the first tick shows the label with
		// (59), and at 0 the timer cancels itself and the plain label returns.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				if (time <= 0) {					
					timer.cancel();
				}
				handlerTimer.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}
	
	private Handler handlerTimer = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (time <= 0) {
				btn_reCode.setEnabled(true);
				btn_reCode.setText(getResources().getString(R.string.reset_code));
			} else {
				btn_reCode.setText(getResources().getString(R.string.reset_code) + "(" + time + ")");
			}
		}
	};	
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, hence the try; the timer is
		// cancelled so its task stops posting to a destroyed screen.
		try {  
            if (smsReceiveAndRead != null) {  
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
	
	@Override
	protected int getLayout() {
		return R.layout.activity_password_setting;
	}
	
}
