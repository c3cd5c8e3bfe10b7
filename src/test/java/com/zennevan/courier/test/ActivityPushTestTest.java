/*
 * Opens the diagnostics screen from the main screen, lets its timer sample at least once, stops
 * the timer and checks that every counter equals the total, meaning each sample saw both the
 * network and the push connection up. It then checks that a reset followed by a redraw message
 * shows a total of zero.
 */
package com.zennevan.courier.test;

import static com.zennevan.courier.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.TestSupport;
import com.zennevan.courier.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** H1: btn_test opens the diagnostics screen; its once-a-second sampling counts network and JPush connection; 计数清零 resets. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPushTestTest {

	@Test
	public void samplesNetworkAndPushState() throws Exception {
		TestSupport.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800000001")).setup().get();
		// The test button must be visible to a logged-in courier.
		assertTrue(main.findViewById(R.id.btn_test).isShown());
		main.findViewById(R.id.btn_test).performClick();
		ActivityPushTest screen = TestSupport.open(main, ActivityPushTest.class);
		screen.findViewById(R.id.button).performClick();
		screen.findViewById(R.id.button2).performClick();
		TextView total = (TextView) screen.findViewById(R.id.tv_text4);
		waitFor(() -> total.getText().toString().startsWith("总测试数:") && !total.getText().toString().endsWith(":0"));
		// Stopping the timer freezes the counters so they can be compared.
		screen.timer.cancel();
		Thread.sleep(100); // a tick under way when cancelled ends and posts its message
		TestSupport.waitFor(() -> true);
		// The total is read after the last tick, so the other counters must equal it exactly.
		String n = total.getText().toString().substring("总测试数:".length());
		assertEquals("网络连接正常:" + n, ((TextView) screen.findViewById(R.id.tv_text1)).getText().toString());
		assertEquals("极光连接状态正常：" + n, ((TextView) screen.findViewById(R.id.tv_text2)).getText().toString());
		assertEquals("极光连接状态：true", ((TextView) screen.findViewById(R.id.tv_text9)).getText().toString());

		screen.findViewById(R.id.button).performClick();
		// The redraw message makes the screen show the cleared counters.
		ActivityPushTest.handler.sendEmptyMessage(0);
		waitFor(() -> "总测试数:0".equals(total.getText().toString()));
	}
}
