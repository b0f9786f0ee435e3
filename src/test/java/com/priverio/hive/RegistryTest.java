/*
 * Checks HiveLib's grouped key/value registry: a round trip through propStore and propRead,
 * clearing a single group, defaults for missing keys, and reading a file that breaks off inside an
 * entry.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;

import java.io.FileOutputStream;

public class RegistryTest extends HiveTestBase {
	@Test
	public void storedValuesReadBackWithColonsNewlinesAndAccents() {
		// Keys and values with colons, newlines, carriage returns and non-ASCII characters must
		// survive propStore then propRead unchanged. Setting level twice keeps only the last
		// value, so three entries remain.
		HiveLib.propSet("game", "best:score", "1:2\n3\n");
		HiveLib.propSet("game", "névé", "ü\r\n€\r");
		HiveLib.propSet("game", "level", "old");
		HiveLib.propSet("game", "level", "4");
		HiveLib.propStore();
		HiveLib.propRead();
		assertEquals(3, HiveLib.prop.size());
		assertEquals("1:2\n3\n", HiveLib.propGet("game", "best:score", null));
		assertEquals("ü\r\n€\r", HiveLib.propGet("game", "névé", null));
		assertEquals("4", HiveLib.propGet("game", "level", null));
	}

	@Test
	public void clearRemovesOneGroupAndGetGivesTheDefault() {
		HiveLib.propSet("game", "level", "4");
		HiveLib.propSet("sound", "on", "1");
		// Only the game group is cleared, so its key falls back to the default given to propGet
		// while the sound group keeps its value.
		HiveLib.propClear("game");
		assertEquals("none", HiveLib.propGet("game", "level", "none"));
		assertEquals("1", HiveLib.propGet("sound", "on", null));
	}

	@Test
	public void aFileBrokenInsideAnEntryKeepsTheEntriesBefore() throws Exception {
		FileOutputStream out = activity.openFileOutput("hive3d.hasc", Context.MODE_PRIVATE);
		// The file is written straight to app storage under the registry's name. The test expects
		// the first entry to be kept and the broken second one dropped.
		out.write("6:1:game_a19:9:game_b12".getBytes());
		out.close();
		HiveLib.propRead();
		assertEquals(1, HiveLib.prop.size());
		assertEquals("1", HiveLib.propGet("game", "a", null));
	}
}
