/*
 * Checks two HiveLib helpers: opening a URL starts an ACTION_VIEW activity with that URL as its
 * data, and the locale is reported as language_country.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.Locale;

public class EngineCallsTest extends HiveTestBase {
	@Test
	public void openUrlStartsAViewIntent() {
		HiveLib.open_url("https://example.com/more");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/more", intent.getDataString());
	}

	@Test
	public void localeIsLanguageUnderscoreCountry() {
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("fr", "CA"));
		// The default locale is process-wide, so it is restored in finally even when the assertion
		// fails.
		try {
			assertEquals("fr_CA", HiveLib.getlocale());
		} finally {
			Locale.setDefault(before);
		}
	}
}
