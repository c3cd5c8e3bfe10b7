// Stand-in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator): a row of tabs, one per page title of
// the pager's adapter; a tap selects the page, the current page's tab is selected, and the pager's page changes
// are passed on to the listener set with setOnPageChangeListener.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Tabs share the width equally in a plain row here, unlike the library's indicator, which
		// scrolls horizontally and takes its look from a theme style.
		setOrientation(HORIZONTAL);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Builds the tabs from the pager's adapter (set before) and follows the pager. */
	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// A pager without an adapter fails here with a NullPointerException; the library's
		// indicator throws IllegalStateException instead.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TabPageIndicator.this.viewPager.setCurrentItem(page);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		markCurrent(viewPager.getCurrentItem());
	}

	private void markCurrent(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? 0xFFFF7F00 : 0xFF666666);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markCurrent(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
