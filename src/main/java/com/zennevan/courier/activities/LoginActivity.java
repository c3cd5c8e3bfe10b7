/*
 * Collects the phone and password, checks that both are filled in, and passes them to
 * HttpForServer.login with this screen's handler and loading dialog. The handler reacts only to
 * success: it opens MainActivity and closes login, so any other result leaves the user on this
 * form. initData pre-fills both fields from XJSApp and, when asked, submits them with no tap. The
 * register and forgotten-password links just open their screens.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.user.PasswordRetrieveActivity;
import com.zennevan.courier.activities.user.register.RegisterPhoneActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.util.StringUtil;
import com.zennevan.courier.util.ToastUtil;

/**
 * 登录。HttpForServer.login 成功后已保存 courier_id、courier_session、session_expire_time、手机号、密码、
 * courier 信息、is_brancher 和 logic_type，回 FLAG_SUCCESS；失败回 FLAG_FAILURE（Net 已提示服务器的信息）。
 * 带 "isAutoLogin"（Net 在 20026 会话过期后打开）时用保存的手机号和密码自动重新登录。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone, et_password;
	private TextView btn_login, tv_register, tv_forget_password;

	@Override
	protected void initUI(View view) {
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_password = (EditText) view.findViewById(R.id.et_password);
		btn_login = (TextView) view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_register = (TextView) view.findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		tv_forget_password = (TextView) view.findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 上次登录（或找回密码后）保存的手机号，和本次运行记下的密码（密码不写入配置文件）
		String phone = XJSApp.getInstance().getPhone();
		String password = XJSApp.getInstance().getPassword();
		if (!StringUtil.isEmpty(phone)) {
			et_phone.setText(phone);
		}
		if (!StringUtil.isEmpty(password)) {
			et_password.setText(password);
		}
		boolean isAutoLogin = getIntent().getBooleanExtra("isAutoLogin", false);
		// Automatic login runs only when both saved values exist. Otherwise the user sees the
		// pre-filled form and logs in by hand.
		if (isAutoLogin && !StringUtil.isEmpty(phone) && !StringUtil.isEmpty(password)) {
			login(phone, password);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_login;
	}

	/**
	 * Created while the activity is built on the main thread, so it handles replies on the main
	 * looper and can start the next activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Login is finished after MainActivity starts, so back from the main screen does not
			// return to the form.
			case Contast.FLAG_SUCCESS:
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				break;
			}
		}
	};

	private void login(String phone, String password) {
		HttpForServer.getInstance().login(this, phone, password, handler, loadingDialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The phone is trimmed, but the password is sent exactly as typed, so spaces in a
			// password are kept.
			String phone = et_phone.getText().toString().trim();
			String password = et_password.getText().toString();
			// The phone is checked first, so when both fields are empty only the phone prompt is
			// shown.
			if (StringUtil.isEmpty(phone)) {
				ToastUtil.makeToastGravity(this, "请输入手机号");
			} else if (StringUtil.isEmpty(password)) {
				ToastUtil.makeToastGravity(this, "请输入密码");
			} else {
				login(phone, password);
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterPhoneActivity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, PasswordRetrieveActivity.class));
			break;
		}
	}
}
