package com.zennevan.courier.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.util.DateUtill;
import com.zennevan.courier.util.SharedValueUtil;
import com.zennevan.courier.util.StringUtil;

/**
 * 首次使用的引导页。离开时记下 "HadUsed"，启动页以后就不再打开引导页，然后像启动页的 goHome 一样，
 * 保存的会话未过期进主界面，否则去登录。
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
				goHome();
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

	private void goHome() {
		String session_expire_time = SharedValueUtil.getSharedString(getApplicationContext(), "session_expire_time");
		String courier_id = SharedValueUtil.getSharedString(getApplicationContext(), "courier_id");
		String session = SharedValueUtil.getSharedString(getApplicationContext(), "courier_session");
		Intent intent;
		if (StringUtil.isEmpty(session) || StringUtil.isEmpty(courier_id)
				|| StringUtil.isEmpty(session_expire_time) || !DateUtill.diff(session_expire_time)) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
