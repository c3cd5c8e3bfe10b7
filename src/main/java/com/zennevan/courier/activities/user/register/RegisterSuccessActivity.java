/*
 * The last registration screen. Its one button goes back to the login screen.
 */
package com.zennevan.courier.activities.user.register;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.LoginActivity;
import com.zennevan.courier.common.BaseActivity;

/**
 * 注册的最后一步：资料已提交审核，返回登录。
 */
public class RegisterSuccessActivity extends BaseActivity {

	private TextView btn_finish;

	@Override
	protected void initUI(View view) {
		btn_finish = (TextView) view.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回到登录页，关掉其上的注册各步
				Intent intent = new Intent(RegisterSuccessActivity.this, LoginActivity.class);
				// CLEAR_TOP finishes every activity above an existing LoginActivity. SINGLE_TOP
				// hands the intent to that instance instead of creating a new one. If no login
				// screen is in the task, a new one is started.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.activity_register_success;
	}
}
