/*
 * Gives a ViewPager a fixed list of views that are already built, using each view object as its
 * own page key. It also gives the tab strip the title at the same position.
 */
package com.zennevan.courier.adapter.FDM;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages (views) with their titles for the tab strip: the branch manager's 分配 screen (待分配 / 已分配) and
 * ViewPagerIndicatorView's tabs.
 */
public class FDMViewpageAdapter extends PagerAdapter {

	/**
	 * Titles are read by position alongside the views, so both lists must be in the same order,
	 * with at least as many titles as views.
	 */
	private List<String> titles;
	private List<View> views;

	public FDMViewpageAdapter(List<String> titles, List<View> views) {
		this.titles = titles;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object is added and returned, which is why isViewFromObject can compare by
		// identity. A page view must not already have another parent when it is added.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
