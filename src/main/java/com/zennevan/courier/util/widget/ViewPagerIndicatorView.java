/*
 * Pairs a tab row with a ViewPager, both taken from the inflated layout. setupLayout rebuilds both
 * from one map keyed by title. The tab views and the pager's pages follow the map's iteration
 * order, so tab i always stands for page i. The page-change listener keeps the tabs' selected
 * state in step with the pager and then forwards the position to IPageChange, which may be set
 * before or after setupLayout. setMessage reads the tabs list, so it works only after setupLayout.
 */
package com.zennevan.courier.util.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.FDM.FDMViewpageAdapter;

/**
 * 标签页：a row of titled tabs over a ViewPager of the given pages. Tapping a tab shows its page; each page change
 * marks its tab and is reported to IPageChange. A tab may carry a count badge (setMessage).
 */
public class ViewPagerIndicatorView extends LinearLayout {

	public interface IPageChange {
		void onPageChange(int index);
	}

	private LinearLayout tabsLayout;
	private ViewPager viewPager;
	/**
	 * Tab views in page order; setMessage indexes into this list, so an index outside 0..size-1
	 * throws.
	 */
	private final List<View> tabs = new ArrayList<View>();
	private IPageChange pageChange;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.viewpager_indicator_view, this, true);
		tabsLayout = (LinearLayout) findViewById(R.id.indicator_tabs);
		viewPager = (ViewPager) findViewById(R.id.indicator_pager);
	}

	/** Builds one tab per entry (title → page), in the map's order; a single page shows no tab row. */
	public void setupLayout(Map<String, View> map) {
		tabsLayout.removeAllViews();
		tabs.clear();
		// values() and keySet() of the same map iterate in the same order, so each page lines up
		// with its title.
		final List<View> pages = new ArrayList<View>(map.values());
		int index = 0;
		for (String title : map.keySet()) {
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.viewpager_indicator_tab, tabsLayout, false);
			((TextView) tab.findViewById(R.id.indicator_tab_title)).setText(title);
			// Copied into a final local so each click listener keeps its own page number.
			final int page = index++;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			tabsLayout.addView(tab);
			tabs.add(tab);
		}
		tabsLayout.setVisibility(pages.size() > 1 ? VISIBLE : GONE);
		viewPager.setAdapter(new FDMViewpageAdapter(new ArrayList<String>(map.keySet()), pages));
		// Keeps every page alive: with n pages, the limit n - 1 covers all the others, and it is
		// never below 1.
		viewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
		// Drops the listener from an earlier setupLayout call, so a rebuild does not report each
		// change twice.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (pageChange != null) {
					pageChange.onPageChange(position);
				}
			}
		});
		// Marks the first tab directly; IPageChange is not told about this starting page here.
		selectTab(0);
	}

	public void setIPageChangeListener(IPageChange l) {
		pageChange = l;
	}

	/** Shows text (a count) as the badge of the tab at index; empty text hides it. */
	public void setMessage(int index, String text) {
		TextView badge = (TextView) tabs.get(index).findViewById(R.id.indicator_tab_badge);
		badge.setText(text);
		// Null or empty text hides the badge; any other text shows it.
		badge.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == position);
		}
	}
}
