/*
 * Checks the pause and resume paths against the engine calls. A pause backgrounds the engine and
 * writes the registry file. GL is paused only after 200 seconds in the background. A resume after
 * that rereads the stored registry.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class LifecycleTest extends HiveTestBase {
	@Test
	public void pauseBackgroundsThenPausesGlAfter200sAndResumeRereadsTheRegistry() {
		// The value set before pause should be the one on disk, since hive3d.hasc is expected to
		// exist right after pause.
		HiveLib.propSet("g", "k", "stored");
		controller.pause();
		assertEquals(Collections.singletonList("background"), engineCalls());
		assertTrue(activity.getFileStreamPath("hive3d.hasc").exists());

		// Advancing the main looper's clock by 200 s runs the delayed pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		assertEquals(Arrays.asList("background", "pause"), engineCalls());

		// This value is set after the store, so the reread on resume is expected to bring back
		// stored.
		HiveLib.propSet("g", "k", "unsaved");
		controller.resume();
		assertEquals(Arrays.asList("background", "pause", "resume"), engineCalls());
		assertEquals("stored", HiveLib.propGet("g", "k", null));
	}

	@Test
	public void resumeBefore200sForegroundsAndKeepsGl() {
		// Resuming before the delay ends means onResume sees bIsBackground and foregrounds the
		// engine, and no pause follows even after 200 s.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		assertEquals(Arrays.asList("background", "foreground"), engineCalls());
	}

	@Test
	public void backGoesToTheEngine() {
		activity.onBackPressed();
		assertEquals(Collections.singletonList("onBackPressed"), engineCalls());
	}
}
