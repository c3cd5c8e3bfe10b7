/*
 * Shows three order lists in a ViewPager under a row of tabs whose labels carry each list's count.
 * Counts arrive through a broadcast receiver registered in onCreate and are stored in sums, and
 * showTabs repaints every label and highlights the current page from that array. A page selection,
 * an activity result or the first complete layout calls go() on the child fragments that the
 * adapter keeps in its map, keyed by page position. The adapter and receiver live from onCreate to
 * onDestroy, while the views are rebuilt in each onCreateView.
 */
package com.zennevan.courier.fragment.FDM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.FDM.FragmentsListAdapter;
import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.util.AndroidUtil;

/**
 * 飞到门“订单列表”：待取件、配送中、已完成三个列表（FragmentsListAdapter），标签上显示各自的单数。
 * 单数来自列表每次加载后发的 "com.feidaomen.courier" 广播（sum，flag 0/1/2 对应三个列表）。
 */
public class FdmListFragment extends BaseFragment {

	private static final String[] TITLES = {"待取件", "配送中", "已完成"};
	/**
	 * Index i of tabs, TITLES and sums is the same list as adapter page i, so the three arrays
	 * must stay the same length and order.
	 */
	private TextView[] tabs = new TextView[3];
	/** 各列表的单数，-1 表示还没收到 */
	private int[] sums = {-1, -1, -1};
	private ViewPager viewPager;
	private FragmentsListAdapter adapter;

	/**
	 * A flag outside 0..2, including a missing extra (default -1), is ignored. A missing sum
	 * becomes 0, so that tab then shows "(0)" instead of the bare title.
	 */
	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			if (flag >= 0 && flag < sums.length) {
				sums[flag] = intent.getIntExtra("sum", 0);
				showTabs();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 切换底部标签时本页的视图会重建，适配器（和它记下的三个列表）留着复用
		adapter = new FragmentsListAdapter(getChildFragmentManager());
		IntentFilter filter = new IntentFilter("com.feidaomen.courier");
		// Registered on the activity's context, which is why onDestroy unregisters through
		// getActivity(). The receiver can fire before any view exists, and showTabs guards against
		// that.
		AndroidUtil.registerAppReceiver(getActivity(), countReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fdm_list, null);
		tabs[0] = (TextView) view.findViewById(R.id.tv_tab_tobe);
		tabs[1] = (TextView) view.findViewById(R.id.tv_tab_distribution);
		tabs[2] = (TextView) view.findViewById(R.id.tv_tab_completed);
		viewPager = (ViewPager) view.findViewById(R.id.fdm_list_viewpager);
		// A limit of 2 with three pages keeps every page attached, so swiping between the outer
		// pages never tears one down.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTabs();
				// 切到哪个列表就刷新哪个
				BaseFragment fragment = adapter.getMap().get(position);
				if (fragment != null) {
					fragment.go();
				}
			}
		});
		// 待取件进来时自己加载；页面摆好后把配送中、已完成也加载一次，三个标签都有单数
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Until the map holds one fragment per title, each layout pass returns here and
				// the listener stays registered. Removing it afterwards makes the two extra loads
				// run once per created view.
				if (adapter.getMap().size() < TITLES.length) {
					return;
				}
				viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				adapter.getMap().get(1).go();
				adapter.getMap().get(2).go();
			}
		});
		showTabs();
		return view;
	}

	private void showTabs() {
		// Before the first onCreateView, viewPager and the tabs are still null.
		if (viewPager == null) {
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			// Example: sums {-1, 3, 0} gives "待取件", "配送中(3)", "已完成(0)".
			tabs[i].setText(sums[i] < 0 ? TITLES[i] : TITLES[i] + "(" + sums[i] + ")");
			tabs[i].setTextColor(getResources().getColor(i == viewPager.getCurrentItem() ? R.color.text_color_orange : R.color.forget_pwd_input));
		}
	}

	/**
	 * MainActivity 转来的结果：11112 订单详情返回，11111 交接扫码（成功时 RESULT_OK）。刷新当前列表。
	 * 列表里的 fragment 发起的请求码带着支持库加的序号（高 16 位），所以只看低 16 位。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Masking keeps only the low 16 bits. For example, (1 << 16) | 11112 = 76648, and 76648 &
		// 0xffff = 11112.
		int code = requestCode & 0xffff;
		// A result for 11112 refreshes whatever the result code is. A result for 11111 refreshes
		// only on RESULT_OK.
		if (code == 11112 || (code == 11111 && resultCode == Activity.RESULT_OK)) {
			if (viewPager != null) {
				BaseFragment fragment = adapter.getMap().get(viewPager.getCurrentItem());
				if (fragment != null) {
					fragment.go();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver isn't registered on that context, and
		// getActivity() may already be null. Either exception is printed and swallowed, so
		// destruction continues.
		try {
			getActivity().unregisterReceiver(countReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
