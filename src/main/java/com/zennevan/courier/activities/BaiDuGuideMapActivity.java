package com.zennevan.courier.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;

/**
 * 导航页：OrderMapActivity 规划好路线后打开，带 "route_plan_node"（起点）。导航本身由导航 SDK 完成，
 * 这里显示交给它的起点。
 */
public class BaiDuGuideMapActivity extends BaseActivity {

	private TextView tv_top_back;
	private TextView tv_route;

	@Override
	protected void initUI(View view) {
		tv_top_back = (TextView) view.findViewById(R.id.tv_top_back);
		tv_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_route = (TextView) view.findViewById(R.id.tv_route);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		BNRoutePlanNode node = null;
		if (bundle != null) {
			node = (BNRoutePlanNode) bundle.getSerializable("route_plan_node");
		}
		if (node != null) {
			tv_route.setText("起点\n经度：" + node.getLongitude() + "\n纬度：" + node.getLatitude());
		} else {
			tv_route.setText("没有路线");
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_baidu_guide_map;
	}
}
