/*
 * Runs the last registration form: it receives the RegisterUserInfo built by
 * PasswordSettingActivity, collects name, age, address, ID number and two yes/no choices, and
 * submits it all through HttpForServer.addCourier. Each yes/no pair acts as a toggle: a click
 * recolors both views and writes "1" or "2" into registerUserInfo, and inputCheck treats an empty
 * value as no choice made. Only a FLAG_SUCCESS reply on handler moves on, to
 * RegisterSuccessActivity.
 */
package com.zennevan.courier.activities.user.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.RegisterUserInfo;
import com.zennevan.courier.util.ToastUtil;

public class RegisterCourierActivity extends BaseActivity {
	private EditText et_name;//姓名
	private EditText et_age;//年龄
	private EditText et_address;//地址
	private EditText et_id_no;//身份证号
	private TextView tv_back;
	private TextView btn_finish;
	private TextView tv_motuo_yes;
	private TextView tv_motuo_no;
	private TextView tv_experience_yes;   //有无配送经验
	private TextView tv_experience_no;
	/**
	 * Arrives through the intent and is written by the toggle clicks and inputCheck before the
	 * same object is sent to the server.
	 */
	private RegisterUserInfo registerUserInfo;
	
	@Override
	protected void initUI(View view) {
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_age = (EditText) view.findViewById(R.id.et_age);
		et_address = (EditText) view.findViewById(R.id.et_address);
		et_id_no = (EditText) view.findViewById(R.id.et_id_no);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(clickListener);
		btn_finish = (TextView) view.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(clickListener);
		tv_motuo_yes = (TextView) view.findViewById(R.id.tv_motuo_yes);
		tv_motuo_yes.setOnClickListener(clickListener);
		tv_motuo_no = (TextView) view.findViewById(R.id.tv_motuo_no);
		tv_motuo_no.setOnClickListener(clickListener);
		
		tv_experience_yes = (TextView) view.findViewById(R.id.tv_experience_yes);
		tv_experience_yes.setOnClickListener(clickListener);
		
		tv_experience_no =   (TextView) view.findViewById(R.id.tv_experience_no);
		tv_experience_no.setOnClickListener(clickListener);
		
	}

	@Override
	protected void initData() {
		// Reads the object stored under the registerUserInfo key by PasswordSettingActivity;
		// toggle and finish clicks write to it directly, so it has to be present.
		registerUserInfo = (RegisterUserInfo) getIntent().getSerializableExtra("registerUserInfo");
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_finish:
				if(inputCheck()){
					// inputCheck copies the text fields into registerUserInfo, so it must run
					// before addCourier sends that object.
					HttpForServer.getInstance().addCourier(RegisterCourierActivity.this, registerUserInfo, handler,loadingDialog);
				}				
				break;
			// The chosen option turns orange with white text and the other white with the input
			// text color; the stored value is "1" for yes and "2" for no.
			case R.id.tv_motuo_yes:		
				tv_motuo_yes.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
				tv_motuo_yes.setTextColor(getResources().getColor(R.color.white));
				tv_motuo_no.setBackgroundColor(getResources().getColor(R.color.white));
				tv_motuo_no.setTextColor(getResources().getColor(R.color.forget_pwd_input));
				registerUserInfo.setMotuo("1");
				break;
			case R.id.tv_motuo_no:				
				tv_motuo_yes.setBackgroundColor(getResources().getColor(R.color.white));
				tv_motuo_yes.setTextColor(getResources().getColor(R.color.forget_pwd_input));
				tv_motuo_no.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
				tv_motuo_no.setTextColor(getResources().getColor(R.color.white));
				registerUserInfo.setMotuo("2");
				break;
			// Same pattern as the motuo pair: "1" for experience, "2" for none, and a later click
			// simply overwrites the earlier choice.
			case R.id.tv_experience_yes:  //有配送经验
				tv_experience_yes.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
				tv_experience_yes.setTextColor(getResources().getColor(R.color.white));
				tv_experience_no.setBackgroundColor(getResources().getColor(R.color.white));
				tv_experience_no.setTextColor(getResources().getColor(R.color.forget_pwd_input));
				registerUserInfo.setExperience("1");
				break;
			case R.id.tv_experience_no:   //无配送经验
				tv_experience_yes.setBackgroundColor(getResources().getColor(R.color.white));
				tv_experience_yes.setTextColor(getResources().getColor(R.color.forget_pwd_input));
				tv_experience_no.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
				tv_experience_no.setTextColor(getResources().getColor(R.color.white));
				registerUserInfo.setExperience("2");
				break;
				
			}
			
		}
	};
	
	/**
	 * Stops at the first missing item and toasts it, checking name, age, address, ID, motuo and
	 * experience in that order; only when all are present are the four text fields copied in, with
	 * age parsed as an int so "25" becomes 25.
	 */
	private boolean inputCheck(){
		boolean isOk = false;
		if(TextUtils.isEmpty(et_name.getText())){
			ToastUtil.makeToastGravity(getApplicationContext(), "请输入姓名");
		}else if(TextUtils.isEmpty(et_age.getText())){
			ToastUtil.makeToastGravity(getApplicationContext(), "请输入年龄");
		}else if(TextUtils.isEmpty(et_address.getText())){
			ToastUtil.makeToastGravity(getApplicationContext(), "请输入地址");
		}else if(TextUtils.isEmpty(et_id_no.getText())){
			ToastUtil.makeToastGravity(getApplicationContext(), "请输入身份证");
		}else if(TextUtils.isEmpty(registerUserInfo.getMotuo())){
			ToastUtil.makeToastGravity(getApplicationContext(), "请选择是否有电瓶车");
		}else if(TextUtils.isEmpty(registerUserInfo.getExperience())){
			ToastUtil.makeToastGravity(getApplicationContext(), "请选择是否有配送经验");
		}else{
			isOk = true;
			registerUserInfo.setName(et_name.getText().toString());
			registerUserInfo.setAge(Integer.parseInt(et_age.getText().toString()));
			registerUserInfo.setAddress(et_address.getText().toString());
			registerUserInfo.setIdNo(et_id_no.getText().toString());
		}
		return isOk;
	}
	
	/**
	 * Only FLAG_SUCCESS is acted on; any other message code is ignored here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Contast.FLAG_SUCCESS://注册骑手信息成功
				Intent intent = new Intent(RegisterCourierActivity.this,RegisterSuccessActivity.class);
		       	startActivity(intent);		       	
				break;
			}
		}
	};	
	
	@Override
	protected int getLayout() {
		return R.layout.activity_register_courier;
	}
	
}
