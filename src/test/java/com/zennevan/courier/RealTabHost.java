package com.zennevan.courier;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (registered in robolectric.properties), as on a device.
 * Robolectric's own ShadowTabHost keeps tabs in a list of its own (no indicator views in the TabWidget) and answers
 * getTabWidget() from the activity's window; BaseActivity builds a screen's content (MainActivity's FragmentTabHost
 * included) before adding it to the window, so MainActivity got null there.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Its tab specs too: Robolectric's ShadowTabSpec keeps the indicator to itself. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
