/*
 * Base fragment. Each time it resumes inside the bottom-tab container of MainActivity, it
 * registers itself as the receiver of push and refresh callbacks. It also offers empty hooks for
 * subclasses to override.
 */
package com.zennevan.courier.common;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.MainActivity;
import com.zennevan.courier.inter.IFragmentCallBack;
import com.zennevan.courier.pojo.push.JPushReciver;

/**
 * 所有Fragment的基类。
 * MainActivity 把推送和刷新交给用 setIFragmentCallBack 登记的fragment：底部tab（realtabcontent 中）的fragment
 * 每次显示（onResume）时登记自己；顶部的 TopFragment 和子页面不登记。
 */
public class BaseFragment extends Fragment implements IFragmentCallBack {

	protected View rootView;

	@Override
	public void onResume() {
		super.onResume();
		// The container id check limits registration to tab fragments. Whichever tab resumed last
		// becomes the receiver, replacing the one before it.
		if (getId() == R.id.realtabcontent && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setIFragmentCallBack(this);
		}
	}

	/**
	 * 推送/刷新回调，需要的子类覆盖
	 */
	@Override
	public void fragmentCallBack(JPushReciver push) {
	}

	/**
	 * 加载数据，需要的子类覆盖
	 */
	public void go() {
	}
}
