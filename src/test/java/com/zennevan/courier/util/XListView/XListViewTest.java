/*
 * Pulls an XListView down by touch events and counts the refreshes its listener receives. The list
 * is built in a bare activity with a three-row adapter, and each drag is a down, ten even moves
 * and an up, after which the main looper runs so any refresh callback is delivered.
 */
package com.zennevan.courier.util.XListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

/** Pull down to refresh, driven by touch as a user would (loading more is covered by the job tests' lists). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XListViewTest {

	private XListView list;
	private int refreshes;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new XListView(activity);
		list.initUI("");
		// initUI runs before setAdapter so the header and footer exist when the list wraps the
		// adapter.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
			}
		});
		activity.setContentView(list);
		// Runs the layout pass so the header has a measured height before dragging.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves are 20 ms apart and evenly spaced from fromY to toY, ending with the up at 220 ms.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullPastTheHeaderRefreshes() {
		// A 50 px pull stays under the header's trigger height; 300 px passes it.
		drag(100, 150);
		assertEquals("a short pull springs back", 0, refreshes);
		drag(100, 400);
		assertEquals(1, refreshes);
	}
}
