/*
 * First step of password recovery: it loads an image captcha when the screen opens and whenever
 * the image is tapped, and keeps the key the server sends with it. Pressing next checks the phone
 * number and typed captcha, then asks the server through authCaptcha to send an SMS code to that
 * phone. All replies arrive on `handler`; on success the reply's data Bundle is passed unchanged
 * to PasswordConfirmActivity, which reads "phone_number" and "captcha_key" from its extras.
 */
package com.zennevan.courier.activities.user;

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

/**
 * 找回密码第一步
 */
public class PasswordRetrieveActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_back;
	private ImageView img_auth_code;
	private TextView btn_next;
	private EditText et_phone, et_auth_code;//手机号验证码输入区

	/**
	 * Updated on each image load, so authCaptcha always sends the key of the image currently
	 * shown.
	 */
	private String captcha_key;//服务器验证码key
	private String phone_num, auth_code;//输入的手机、验证码

	
	@Override
	protected void initUI(View view) {
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		img_auth_code = (ImageView) view.findViewById(R.id.img_auth_code);
		img_auth_code.setOnClickListener(this);
		btn_next = (TextView) view.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		et_phone = (EditText) view.findViewById(R.id.et_num);
		et_auth_code = (EditText) view.findViewById(R.id.et_auth_code);
	}

	@Override
	protected void initData() {
		// The first captcha image is requested as soon as the screen opens.
		getCaptchaImage();
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_password_retrieve;
	}

	@Override
	public void onClick(View arg0) {//加载图形验证码、请求获取短信验证码
		switch (arg0.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.img_auth_code:
			getCaptchaImage();
			break;
		case R.id.btn_next:
			if (checkInput()) {
				authCaptcha(phone_num, captcha_key, auth_code, handler);
			} else {
				// A single generic message covers both the short phone number and the empty
				// captcha.
				ToastUtil.makeToastGravity(this, this.getString(R.string.reset_input));
			}
			break;
		}
	}

	private void getCaptchaImage() {//加载图形验证码
		HttpForServer.getInstance().getcaptchaImage(this,0,0, loadingDialog, handler);
	}

	private void authCaptcha(String phone_number, String captcha_key, String captcha_content, Handler handler) {//发送短信验证码到手机
		HttpForServer.getInstance().authCaptcha(this, phone_number, captcha_key, captcha_content, loadingDialog, handler);
	}

	private boolean checkInput() {//检查用户输入是否合法
		phone_num = et_phone.getText().toString();
		auth_code = et_auth_code.getText().toString();
		// Passes only when the phone has at least 11 characters and the captcha is not empty;
		// "1380013" has 7 characters and fails.
		return (phone_num.length() < 11 || TextUtils.isEmpty(auth_code)) ? false : true;
	}

	public Handler handler = new Handler() {//请求结果回调
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case Contast.FLAG_ERROR:
				ToastUtil.makeToastGravity(PasswordRetrieveActivity.this, msg.obj.toString());
				break;
			case Contast.FLAG_GET_IMAGE_SUCCESS:// 返回验证码图片
				ImageInfo imgInfo = (ImageInfo) msg.obj;
				if(imgInfo!=null){
					String captcha_base64 = imgInfo.getCaptcha_base64();
					// Taking the key even when the image text is empty keeps it in step with the
					// server's latest captcha.
					captcha_key = imgInfo.getCaptcha_key();
					if (!TextUtils.isEmpty(captcha_base64)) {
						Bitmap bitmap = ImgaeConvertUtils.stringtoBitmap(captcha_base64);
						img_auth_code.setImageBitmap(bitmap);
					}
				}
				break;
			case Contast.FLAG_AUTH_CODE_SUCCESS:// 请求手机验证码成功
				Bundle bundle = new Bundle();
				if (msg.getData() != null) {
					// The reply's data becomes the next screen's extras, so its keys must match
					// those PasswordConfirmActivity reads.
					bundle = msg.getData();
				}
				Intent intent = new Intent(PasswordRetrieveActivity.this, PasswordConfirmActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

}
