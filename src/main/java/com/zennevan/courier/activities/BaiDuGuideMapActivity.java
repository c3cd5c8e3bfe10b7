/*
 * Puts the navigation SDK's guidance view into the root of this screen's layout. The screen closes
 * when the back text is tapped or when the SDK reports that guidance has ended.
 */
package com.zennevan.courier.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;

/**
 * 导航页：OrderMapActivity 规划好路线后打开。导航由导航 SDK 完成，这里显示它为所启动路线给出的导航视图。
 */
public class BaiDuGuideMapActivity extends BaseActivity {

	private TextView tv_top_back;

	@Override
	protected void initUI(View view) {
		tv_top_back = (TextView) view.findViewById(R.id.tv_top_back);
		tv_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ViewGroup) view).addView(BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {

			// The SDK calls this when guidance finishes, so the screen is closed without the user
			// having to tap back.
			@Override
			public void onNaviGuideEnd() {
				finish();
			}
		}));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.activity_baidu_guide_map;
	}
}
