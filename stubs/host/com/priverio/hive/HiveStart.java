// The start: runs the app in the Robolectric host, which here plays the part of the device, its GPU
// and its screen. It builds HiveActivity, drives the renderer that GLSurfaceView keeps as a GPU
// would, sends a touch and a key, pauses, resumes and presses back, and prints the log. It asserts
// nothing. Run it with: mvn -q test -Dtest=HiveStart
package com.priverio.hive;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class HiveStart {
	/** A GL10 whose calls do nothing, as the host has no GPU. */
	public static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/** The renderer that HiveView handed to GLSurfaceView. */
	public static GLSurfaceView.Renderer renderer(HiveActivity activity) throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(activity.mView);
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<HiveActivity> controller = Robolectric.buildActivity(HiveActivity.class).setup();
		HiveActivity activity = controller.get();
		GLSurfaceView.Renderer renderer = renderer(activity);

		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1280, 720);
		for (int i = 0; i < 3; ++i)
			renderer.onDrawFrame(gl);

		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));

		controller.pause();
		controller.resume();
		activity.onBackPressed();
		renderer.onDrawFrame(gl);

		System.out.println("activity finishing: " + activity.isFinishing());
	}
}
