/*
 * Runs the app's start-up under Robolectric as a single JUnit method and writes each screen it
 * reaches to standard output as an indented list of visible texts. start prepares the backend and
 * permissions through TestSupport, builds the splash screen, and calls follow to advance the main
 * looper and open whatever activity was started. print walks the window's view tree depth-first.
 * Only the guide screen is followed a step further, by clicking its start button.
 */
package com.zennevan.courier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennevan.courier.activities.GuideActivity;
import com.zennevan.courier.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README "## Start"): starts the backend stand-in, grants the manifest's permissions as an
 * install would, launches SplashActivity under Robolectric, runs the main looper past the splash and prints the
 * screen that shows. On a first run that is the guide; leaving it (its start button, as a person would) shows the
 * log-in screen, printed too. Not part of the test run: its name matches none of surefire's default test
 * patterns; -Dtest=Launcher selects it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		TestSupport.start();

		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// If the splash starts nothing within 2.5 s of looper time, follow returns the splash
		// itself, and that is what gets printed.
		screen = follow(screen, Duration.ofMillis(2500));
		print(screen);
		if (screen instanceof GuideActivity) {
			screen.findViewById(R.id.btn_start).performClick();
			// Zero time: the click's activity start is already recorded, so only tasks due now are
			// run.
			print(follow(screen, Duration.ZERO));
		}
	}

	/** Runs the main looper for the given time and opens the screen the current one started, if any. */
	private static Activity follow(Activity current, Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		Intent next = shadowOf(current).getNextStartedActivity();
		if (next == null) {
			return current;
		}
		try {
			// The started activity is built from the intent's component name, and the intent is
			// passed on so its extras reach the new screen.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			// Runs what the new screen posted during setup before its views are read.
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	private static void texts(View view, StringBuilder out) {
		// isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		// Checked before TextView, which EditText extends, so a field is printed once, in
		// brackets.
		if (view instanceof EditText) {
			EditText et = (EditText) view;
			// A field whose input type carries the text-password bit prints asterisks, never its
			// real text; an empty field prints its hint.
			boolean secret = (et.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
			CharSequence shown = et.getText().length() == 0 ? et.getHint() : secret ? "******" : et.getText();
			out.append("  [").append(shown).append("]\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become " / ", so each text stays on one output line.
			out.append("  ").append(((TextView) view).getText().toString().replace("\n", " / ")).append("\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
