/*
 * Checks that the renderer steps the engine only after a surface change it accepts, and that a
 * frame whose step returns false finishes the activity.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import org.junit.Test;

public class FrameLoopTest extends HiveTestBase {
	@Test
	public void onlyAnAcceptedSurfaceStepsTheEngineAndAFalseStepFinishes() {
		activity.settings.win_width = 640;
		activity.settings.win_height = 480;
		// An 800x480 surface against 640x480 settings is expected to cause no engine call. So is
		// 640x480 while portrait is requested.
		renderer.onSurfaceChanged(gl, 800, 480);
		renderer.onDrawFrame(gl);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		renderer.onSurfaceChanged(gl, 640, 480);
		renderer.onDrawFrame(gl);
		assertEquals(0, engineCalls().size());

		// Only a matching size together with a landscape request is expected to give exactly one
		// step.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		renderer.onSurfaceChanged(gl, 640, 480);
		renderer.onDrawFrame(gl);
		assertEquals(1, ShadowHiveLib.calls("step").size());
		assertFalse(activity.isFinishing());

		// After onBackPressed the shadowed step answers false, so the very next frame is expected
		// to finish the activity.
		activity.onBackPressed();
		renderer.onDrawFrame(gl);
		assertTrue(activity.isFinishing());
	}
}
