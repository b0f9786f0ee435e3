// Stand-in for the native engine libhiveshell, which is not rebuilt here: a Robolectric shadow of
// HiveLib's native methods. It keeps each call with its arguments in calls and logs it under the
// tag "hiveshell". step() answers true until onBackPressed() is called: the game leaves on back.
package com.priverio.hive;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(HiveLib.class)
public class ShadowHiveLib {
	public static final List<List<Object>> calls = new ArrayList<List<Object>>();
	private static boolean backPressed = false;

	private static void call(Object... nameAndArgs) {
		List<Object> call = Arrays.asList(nameAndArgs);
		synchronized (calls) {
			calls.add(call);
		}
		Log.i("hiveshell", call.toString());
	}

	/** The calls made to name, oldest first, each without its name. */
	public static List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<List<Object>>();
		synchronized (calls) {
			for (List<Object> call : calls)
				if (call.get(0).equals(name))
					found.add(call.subList(1, call.size()));
		}
		return found;
	}

	public static void reset() {
		synchronized (calls) {
			calls.clear();
		}
		backPressed = false;
	}

	@Implementation
	protected static void init(String appName, String apkPath, String projectPath, int win_width, int win_height,
			boolean bNewInstance, String script_params, boolean bForceHDMI, String deviceModel) {
		call("init", appName, apkPath, projectPath, win_width, win_height, bNewInstance, script_params, bForceHDMI, deviceModel);
	}

	@Implementation
	protected static void pause() {
		call("pause");
	}

	@Implementation
	protected static void resume() {
		call("resume");
	}

	@Implementation
	protected static void key(int action, int keycode, int scancode, int alt) {
		call("key", action, keycode, scancode, alt);
	}

	@Implementation
	protected static void touch(int action, float x, float y) {
		call("touch", action, x, y);
	}

	@Implementation
	protected static void onBackPressed() {
		call("onBackPressed");
		backPressed = true;
	}

	@Implementation
	protected static void background() {
		call("background");
	}

	@Implementation
	protected static void foreground() {
		call("foreground");
	}

	@Implementation
	protected static boolean step() {
		call("step");
		return !backPressed;
	}

	@Implementation
	protected static void jibeAction(int category, String info) {
		call("jibeAction", category, info);
	}

	@Implementation
	protected static void purchaseAction(int action) {
		call("purchaseAction", action);
	}

	// Each character is xor-ed with the key's characters in turn and written as four hex digits.
	@Implementation
	protected static String encrypt(String text, String key) {
		call("encrypt", text, key);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); ++i)
			out.append(String.format("%04x", text.charAt(i) ^ keyChar(key, i)));
		return out.toString();
	}

	@Implementation
	protected static String decrypt(String text, String key) {
		call("decrypt", text, key);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i * 4 < text.length(); ++i)
			out.append((char) (Integer.parseInt(text.substring(i * 4, i * 4 + 4), 16) ^ keyChar(key, i)));
		return out.toString();
	}

	private static char keyChar(String key, int i) {
		return key.isEmpty() ? 0 : key.charAt(i % key.length());
	}
}
