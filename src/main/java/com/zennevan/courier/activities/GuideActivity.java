/*
 * A one-screen first-run guide. Its start button records that the app has been used, opens login
 * and closes the guide.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.util.SharedValueUtil;

/**
 * 首次使用的引导页。离开时记下 "HadUsed"，启动页以后就不再打开引导页；首次使用还没有会话，所以去登录。
 */
public class GuideActivity extends BaseActivity {

	private TextView btn_start;

	@Override
	protected void initUI(View view) {
		btn_start = (TextView) view.findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedValueUtil.saveSharedString(getApplicationContext(), "HadUsed", "1");
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// Finishing removes the guide from the back stack, so pressing back from login
				// does not return here.
				finish();
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.activity_guide;
	}
}
