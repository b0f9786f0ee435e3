/*
 * Checks how key and touch input reach the engine, through the calls ShadowHiveLib records. Keys
 * carry the action, key code, scan code and an alt flag, and volume keys are not passed on.
 * Touches are scaled by the window transform settings. A touch also waits while the activity's
 * lock is held.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class InputTest extends HiveTestBase {
	private void press(int keyCode, int action) {
		// Every key built here has META_ALT_ON and scan code 42, which is why each expected key
		// call ends in 42 and 1.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, KeyEvent.META_ALT_ON, 0, 42));
	}

	@Test
	public void keysReachTheEngineWithActionCodeScanCodeAndAlt() {
		press(KeyEvent.KEYCODE_A, KeyEvent.ACTION_DOWN);
		press(KeyEvent.KEYCODE_A, KeyEvent.ACTION_UP);
		// The expected argument order is action, key code, scan code, alt flag, and the two calls
		// differ only in the action.
		assertEquals(Arrays.asList(Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 42, 1),
				Arrays.asList(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 42, 1)), ShadowHiveLib.calls("key"));
	}

	@Test
	public void volumeKeysStayWithTheSystem() {
		press(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
		press(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_UP);
		assertEquals(0, ShadowHiveLib.calls("key").size());
	}

	@Test
	public void touchesAreMappedBySettings() {
		// The raw touch at (100, 30) becomes 100 * 0.5 = 50 and 30 * 2 = 60, so each transform
		// multiplies its coordinate.
		activity.settings.win_xform = 0.5f;
		activity.settings.win_yform = 2f;
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 30, 0));
		assertEquals(Collections.singletonList(Arrays.asList(MotionEvent.ACTION_DOWN, 50f, 60f)),
				ShadowHiveLib.calls("touch"));
	}

	@Test
	public void aTouchWaitsWhileAFrameHoldsTheEngine() throws Exception {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
		Thread toucher = new Thread(() -> activity.mView.onTouchEvent(down));
		// Holding the activity's monitor plays the part of a frame in progress. The touch thread
		// must block, so after waiting up to 500 ms it has still made no call, and once the lock
		// is released it makes exactly one.
		synchronized (activity) {
			toucher.start();
			toucher.join(500);
			assertEquals(0, ShadowHiveLib.calls("touch").size());
		}
		toucher.join();
		assertEquals(1, ShadowHiveLib.calls("touch").size());
	}
}
