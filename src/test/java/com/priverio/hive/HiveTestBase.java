package com.priverio.hive;

import android.opengl.GLSurfaceView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The app as the start runs it: HiveActivity built by Robolectric, its renderer and a GL10. */
@RunWith(RobolectricTestRunner.class)
public abstract class HiveTestBase {
	protected final ActivityController<HiveActivity> controller = Robolectric.buildActivity(HiveActivity.class).setup();
	protected final HiveActivity activity = controller.get();
	protected final GL10 gl = HiveStart.gl;
	protected GLSurfaceView.Renderer renderer;

	@Before
	public void startEngine() throws Exception {
		ShadowHiveLib.reset();
		renderer = HiveStart.renderer(activity);
		renderer.onSurfaceCreated(gl, null);
	}

	/** The names of the engine calls so far. */
	protected static List<Object> engineCalls() {
		List<Object> names = new ArrayList<Object>();
		for (List<Object> call : ShadowHiveLib.calls)
			names.add(call.get(0));
		return names;
	}
}
