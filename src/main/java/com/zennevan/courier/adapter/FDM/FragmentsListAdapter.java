package com.zennevan.courier.adapter.FDM;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.zennevan.courier.common.BaseFragment;
import com.zennevan.courier.fragment.FDM.List.CompletedFragement;
import com.zennevan.courier.fragment.FDM.List.DistributionInFragment;
import com.zennevan.courier.fragment.FDM.List.TobedistributionFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentsListAdapter extends FragmentPagerAdapter {
	/**
	 * The pages' fragments are keyed by page position so the host can reach them.
	 */
	private Map<Integer, BaseFragment> map = new HashMap<Integer, BaseFragment>();

	public FragmentsListAdapter(FragmentManager fm) {
		super(fm);
	}

	public Map<Integer, BaseFragment> getMap() {
		return map;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		// Only positions 0 to 2 are handled, matching getCount. Any other position returns null.
		if (position == 0) {
			fragment = TobedistributionFragment.newInstance(position);
			map.put(position, fragment);
		} else if (position == 1) {
			fragment = DistributionInFragment.newInstance(position);
			map.put(position, fragment);
		} else if (position == 2) {
			fragment = CompletedFragement.newInstance(position);
			map.put(position, fragment);
		}
		return fragment;
	}

	/**
	 * Records the page's fragment, new from getItem or restored by the fragment manager after the
	 * screen is recreated (then getItem is not called).
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
		map.put(position, fragment);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.e("destroyItem", "==>>destroyItem");
		// The fragment is removed, not detached, so getItem builds a new instance when the page
		// returns. Its map entry is overwritten then. The removal runs at once: left queued, a
		// page coming back before it ran would find the fragment by its tag, reuse it and lose it.
		FragmentManager manager = ((Fragment) object).getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.remove((Fragment) object);
		trans.commit();
		manager.executePendingTransactions();
	}

}
