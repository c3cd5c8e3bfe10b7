/*
 * Lets a signed-in user change the password by entering the old password, a new one and a
 * confirmation. Pressing OK reads and checks the three fields, shows a loading dialog and sends
 * them with HttpForServer.passwordModify. The reply comes back to `handler`, which hides the
 * dialog and either closes the screen on success or shows the server's error text.
 */
package com.zennevan.courier.activities.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.ToastUtil;

public class PasswordModifyActivity extends BaseActivity {
	
	private EditText et_password_old, et_password_new,et_password;
	private Button btn_ok;
	private TextView tv_back;
	/**
	 * Filled by checkInput from the three fields and then sent as they are by the OK handler.
	 */
	private String password_old, password_new, password;
	
	@Override
	protected void initUI(View view) {
		init(view);
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_password_modify;
	}
	
	private void init(View view) {
		et_password_old = (EditText) view.findViewById(R.id.et_password_old);
		et_password_new = (EditText) view.findViewById(R.id.et_password_new);
		et_password = (EditText)view.findViewById(R.id.et_password);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		tv_back = (TextView)view.findViewById(R.id.tv_back);
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkInput()) {
					// A new dialog is created for each request, and the handler below dismisses it
					// when the reply arrives.
					loadingDialog = new LoadingDialog();
					loadingDialog.showDialog(PasswordModifyActivity.this);
					HttpForServer.getInstance().passwordModify(PasswordModifyActivity.this, 
							password_old, password_new, password, loadingDialog, handler);
				}
			}
		});
	}
	
	/**
	 * Copies the three fields into the string fields and checks, in order, that the old, new and
	 * confirm values are not empty, toasting only the first one that is.
	 */
	private boolean checkInput() {
		boolean isOk = false;
		password_old = et_password_old.getText().toString();
		password_new = et_password_new.getText().toString();
		password = et_password.getText().toString();
		if (TextUtils.isEmpty(password_old)) {
			ToastUtil.makeToastGravity(this, "请输旧密码");
		} else if (TextUtils.isEmpty(password_new)) {
			ToastUtil.makeToastGravity(this, "请输入新密码");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.makeToastGravity(this, "请输入确认密码");
		} else {
			isOk = true;
		}
		return isOk;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses the dialog before any flag is handled, so it also closes on unrecognised
			// replies.
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case Contast.FLAG_SUCCESS:
				ToastUtil.makeToastGravity(getApplicationContext(), "密码修改成功");
				// Closing the screen on success returns the user to the screen that opened it.
				finish();
				break;
			case Contast.FLAG_ERROR:
				ToastUtil.makeToastGravity(getApplicationContext(), msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

}
