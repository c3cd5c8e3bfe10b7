/*
 * A Robolectric shadow of Camera whose static open stores the camera returned by the stock shadow
 * in a static field, where tests read it.
 */
package com.zennevan.courier;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera shadow, keeping the camera the app opened last so that a test can hand it preview frames. */
@Implements(Camera.class)
public class OpenedCamera extends ShadowCamera {

	/**
	 * Static, so it outlives each test: it holds the last camera opened in this JVM, or null
	 * before any.
	 */
	public static Camera last;

	@Implementation
	protected static Camera open() {
		return last = ShadowCamera.open();
	}
}
