/*
 * Checks the arguments of the engine's init call on the first and the second surface change, and
 * that the engine's encrypt and decrypt undo each other under the same key.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Build;
import android.os.Environment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class StartTest extends HiveTestBase {
	@Test
	public void initGetsTheGameTheApkTheStorageTheSizeAndTheParamsThenRestartIsOff() throws Exception {
		activity.settings.script_params = "p";
		activity.settings.script_createparams = "c";
		// Two surface changes give two init calls. The first carries the new-instance flag true
		// and "p" + "c" = "pc". The second carries false and "p" alone, after which bNewInstance
		// is expected to be cleared.
		renderer.onSurfaceChanged(gl, 800, 480);
		renderer.onSurfaceChanged(gl, 800, 480);

		String apk = activity.getPackageManager().getApplicationInfo("com.priverio.hive", 0).sourceDir;
		assertNotNull(apk);
		List<List<Object>> init = ShadowHiveLib.calls("init");
		// The expected values, in order: the game name, the APK path, external storage plus the
		// game name, width, height, the new-instance flag, the script params, the HDMI flag and
		// Build.MODEL.
		assertEquals(Arrays.asList("bunnymazehd", apk, Environment.getExternalStorageDirectory() + "/bunnymazehd",
				800, 480, true, "pc", false, Build.MODEL), init.get(0));
		assertEquals(Arrays.asList(false, "p"), init.get(1).subList(5, 7));
		assertFalse(activity.settings.bNewInstance);
	}

	@Test
	public void engineEncryptsReversiblyByKey() {
		// Only the round trip is checked: the result must differ from the input, and decrypting
		// with the same key must restore it. No particular ciphertext is expected.
		String secret = HiveLib.encrypt("level 3", "key");
		assertNotEquals("level 3", secret);
		assertEquals("level 3", HiveLib.decrypt(secret, "key"));
	}
}
