/*
 * Takes free-text feedback and submits it through prosecute, with type 1 from the report button
 * and 2 from the other button. Both buttons use checkInput first, so blank text never reaches the
 * server. A success reply shows a toast and clears the field.
 */
package com.zennevan.courier.activities;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.util.LoadingDialog;
import com.zennevan.courier.util.ToastUtil;

public class OpinionActivity extends BaseActivity {
	private TextView tv_back;
	private Button btn_report, btn_report_noname;
	private EditText et_text;
	/**
	 * One dialog instance is passed to every submit request.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	private LinearLayout layout;

	private void init(View view) {
		layout=(LinearLayout) view.findViewById(R.id.layout);
		// Makes the root fill its parent and sets the screen's background color.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(getResources().getColor(R.color.bg_color_));
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		et_text = (EditText) view.findViewById(R.id.ed_text);
		btn_report_noname = (Button) view.findViewById(R.id.btn_report_noname);
		btn_report = (Button) view.findViewById(R.id.btn_report);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_report_noname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button and btn_report differ only in the type code, 2 here and 1 there.
				if (checkInput()) {
					HttpForServer
							.getInstance()
							.prosecute(OpinionActivity.this,
									et_text.getText().toString(), 2, handler,
									loadingDialog);
				}
			}
		});
		btn_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkInput()) {
					HttpForServer
							.getInstance()
							.prosecute(OpinionActivity.this,
									et_text.getText().toString(), 1, handler,
									loadingDialog);
				}
			}
		});
	}

	private boolean checkInput() {
		boolean flag = true;
		// Trimming makes whitespace-only text count as empty; for example "   " shows a toast and
		// sends nothing.
		if (TextUtils.isEmpty(et_text.getText().toString().trim())) {
			ToastUtil.makeToastGravity(OpinionActivity.this, "您还没有输入内容");
			flag = false;
		}
		return flag;
	}

	@Override
	protected void initUI(View view) {
		init(view);

	}

	@Override
	protected void initData() {
	}

	/**
	 * Only the success code is handled; other replies are ignored here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Contast.FLAG_PROSECUTE_SUCCESS:
				ToastUtil.makeToastGravity(OpinionActivity.this, "提交成功");
				// Clearing the field means a second tap will not resend the same text.
				et_text.setText("");
				break;
			}
		}

	};

	@Override
	protected int getLayout() {
		return R.layout.activity_opinion;
	}

}
