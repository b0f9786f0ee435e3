/*
 * Checks that HiveLib's analytics calls reach the tracker in call order, but only once the
 * AsyncTask work held by the overridden executor is run, and that a call before start or after a
 * clear logs no tracker hit. Each test decides when that held work runs by calling drain. Results
 * are read back from the Robolectric log under the tracker's tag, which only dispatch writes to.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalyticsTest extends HiveTestBase {
	private final List<Runnable> background = new ArrayList<Runnable>();

	@Before
	public void holdBackgroundWork() {
		// Every AsyncTask executed from here on is only stored in background, not run, so the
		// first assertion can see that nothing has reached the tracker yet.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/** Runs the held AsyncTask work on a worker thread, then the main looper. */
	private void drain() throws Exception {
		// The held tasks run on a separate thread, off the UI thread. The index loop rechecks size
		// on each pass, so a task added while draining still runs, where an iterator would throw.
		Thread worker = new Thread(() -> {
			for (int i = 0; i < background.size(); ++i)
				background.get(i).run();
		});
		worker.start();
		worker.join();
		background.clear();
		// Idling the main looper afterwards delivers anything the tasks posted back to the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the message text of every log entry under tag, in logged order.
	 */
	private static List<String> messages(String tag) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			found.add(item.msg);
		return found;
	}

	@Test
	public void callsReachTheTrackerInOrderOffTheUiThread() throws Exception {
		HiveLib.analytics_start("UA-1");
		HiveLib.analytics_trackview("/menu");
		HiveLib.analytics_trackevent("game", "win", "level1", 3);
		HiveLib.analytics_addtransaction("o1", "shop", 9.5, 1.5, 2);
		HiveLib.analytics_additem("o1", "sku1", "coins", "money", 4.75, 2);
		HiveLib.analytics_tracktransactions();
		HiveLib.analytics_dispatch();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper alone is not enough, because the tracker work is still held in
		// background.
		assertTrue(messages(GoogleAnalyticsTracker.TAG).isEmpty());

		// The hits are expected in call order. Shipping cost 2 prints as 2.0 because the
		// transaction keeps it as a double, and the item line joins price and quantity with an x,
		// as in 4.75x2.
		drain();
		assertEquals(Arrays.asList("UA-1 page /menu", "UA-1 event game/win/level1=3",
				"UA-1 transaction o1 shop 9.5 1.5 2.0", "UA-1 item o1 sku1 coins money 4.75x2"),
				messages(GoogleAnalyticsTracker.TAG));
	}

	@Test
	public void aCallBeforeStartOnlyLogsAnError() throws Exception {
		HiveLib.analytics_trackview("/menu");
		drain();
		// With no start, the expected outcome is an error line under HiveView's tag rather than a
		// tracker hit.
		assertTrue(messages(HiveView.TAG).contains("Calling Analytics TrackView on uninitialized object"));
	}

	@Test
	public void clearedTransactionsAreNotTracked() throws Exception {
		HiveLib.analytics_start("UA-1");
		HiveLib.analytics_addtransaction("o1", "shop", 9.5, 1.5, 2);
		// Clearing after addTransaction leaves trackTransactions nothing to queue, so dispatch
		// logs nothing.
		HiveLib.analytics_cleartransactions();
		HiveLib.analytics_tracktransactions();
		HiveLib.analytics_dispatch();
		drain();
		assertTrue(messages(GoogleAnalyticsTracker.TAG).isEmpty());
	}
}
