/*
 * Adds nothing to ListViewForScrollView; it measures in exactly the same full-height way.
 */
package com.zennevan.courier.util.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView for use inside a ScrollView, as ListViewForScrollView.
 */
public class MyListView extends ListViewForScrollView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
