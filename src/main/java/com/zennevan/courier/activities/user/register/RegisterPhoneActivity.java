/*
 * Runs the first registration screen: it shows an image captcha, takes a phone number and the
 * captcha answer, and asks the server to send an SMS code. Network calls go through HttpForServer
 * and return on handler: an image reply stores its key and shows the image, and a
 * FLAG_AUTH_CODE_SUCCESS reply forwards its data bundle as extras to PasswordSettingActivity. The
 * image loads in initData and reloads when tapped.
 */
package com.zennevan.courier.activities.user.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.ImageInfo;
import com.zennevan.courier.util.ImgaeConvertUtils;
import com.zennevan.courier.util.ToastUtil;

public class RegisterPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_back;
	private EditText et_phone;	
	private EditText et_auth_code;
	private ImageView img_auth_code;
	private TextView btn_next;
	private String captcha_key;// 图形验证码key
	private String auth_code;
	private String phone_num;
	@Override
	protected void initUI(View view) {
		tv_top_back = (TextView) view.findViewById(R.id.tv_top_back);
		tv_top_back.setOnClickListener(this);
		
		et_phone = (EditText) view.findViewById(R.id.et_num);		
		et_auth_code= (EditText)view.findViewById(R.id.et_auth_code);
		img_auth_code = (ImageView)view.findViewById(R.id.img_auth_code);
		img_auth_code.setOnClickListener(this);
		
		btn_next = (TextView) view.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		getCaptchaImage();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog first, whatever its code.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case Contast.FLAG_GET_IMAGE_SUCCESS:
				ImageInfo imgInfo = (ImageInfo) msg.obj;
				if (imgInfo != null) {
					String captcha_base64 = imgInfo.getCaptcha_base64();
					// The key is kept so the answer typed later is checked against this image;
					// tapping the image replaces both.
					captcha_key = imgInfo.getCaptcha_key();
					if (!TextUtils.isEmpty(captcha_base64)) {
						Bitmap bitmap = ImgaeConvertUtils.stringtoBitmap(captcha_base64);
						img_auth_code.setImageBitmap(bitmap);
					}
				}
				break;
			case Contast.FLAG_AUTH_CODE_SUCCESS:
				
				// Falls back to an empty bundle when the reply has no data;
				// PasswordSettingActivity reads phone_number and captcha_key from these extras.
				Bundle bundle = new Bundle();
				if(msg.getData() != null){
					bundle = msg.getData();
				}
				Intent intent = new Intent(RegisterPhoneActivity.this,PasswordSettingActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;
			}
		}
	};
	
	// 获取图形验证码
	private void getCaptchaImage() {
		HttpForServer.getInstance().getcaptchaImage(RegisterPhoneActivity.this,0, 0,null, handler);
	}
	
	private void authCaptcha(String phone_number, String captcha_key, String captcha_content,   Handler handler){
		HttpForServer.getInstance().authCaptcha(RegisterPhoneActivity.this, phone_number, captcha_key, captcha_content, null, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back :
			finish();
			break;
		case R.id.img_auth_code://获取图形验证码
			getCaptchaImage();
			break;
		case R.id.btn_next://获取短信验证码
			if(checkInput()){
				// Uses phone_num and auth_code as just set by checkInput, with the key of the
				// image currently shown.
				authCaptcha(phone_num, captcha_key, auth_code, handler);			
			}			
			break;		
		}
	}
	
	//检查输入的内容
	private boolean checkInput(){
		// Checks only that the phone has at least 11 characters and the answer is not empty; a
		// 10-digit entry or a blank answer shows the reset_input message and sends nothing.
		boolean isOk = false;
		phone_num = et_phone.getText().toString();
		auth_code = et_auth_code.getText().toString();
		
		if(phone_num.length()<11 || TextUtils.isEmpty(auth_code)){
			ToastUtil.makeToastGravity(RegisterPhoneActivity.this,  getString(R.string.reset_input));
		}else{
			isOk = true;
		}		
		return isOk;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_register_phone;
	}

}
