/*
 * Tests the EGL config chooser and context factory that HiveView installs on GLSurfaceView. It
 * pulls them out of GLSurfaceView's private fields and calls them with a proxy EGL10. The proxy
 * offers the configs in offered and records in asked the attribute list of each call. A test sets
 * offered and the settings, calls choose or the factory, then checks the returned config or the
 * recorded list.
 */
package com.priverio.hive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

public class GlSetupTest extends HiveTestBase {
	/**
	 * Per-config values in the order red, green, blue, alpha, depth, stencil, matched by position
	 * to the names in eglGetConfigAttrib.
	 */
	private final Map<EGLConfig, int[]> sizes = new HashMap<EGLConfig, int[]>();
	private EGLConfig[] offered = {};
	private int[] asked;

	/** An EGL10 that offers the configs in offered, with the RGBA, depth and stencil sizes in sizes. */
	private final EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "eglChooseConfig":
					// The configs are copied out only when a result array is passed, while the
					// count always goes into args[4], so a call with a null array still learns how
					// many configs there are.
					asked = (int[]) args[1];
					if (args[2] != null)
						System.arraycopy(offered, 0, args[2], 0, offered.length);
					((int[]) args[4])[0] = offered.length;
					return true;
				case "eglGetConfigAttrib":
					int[] size = sizes.get(args[1]);
					// The requested attribute is looked up in this list to pick its value from
					// sizes. An attribute outside the list leaves the output untouched.
					int[] names = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
							EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };
					for (int i = 0; i < names.length; ++i)
						if (names[i] == (Integer) args[2])
							((int[]) args[3])[0] = size[i];
					return true;
				case "eglCreateContext":
					// For eglCreateContext the attribute list is the fourth argument. The null
					// return is what the factory gets as its context, and the test only inspects
					// asked.
					asked = (int[]) args[3];
					return null;
				default:
					return null;
				}
			});

	private EGLConfig config(int... rgbaDepthStencil) {
		// Each call makes a new anonymous EGLConfig without equals, so sizes looks configs up by
		// identity.
		EGLConfig config = new EGLConfig() {};
		sizes.put(config, rgbaDepthStencil);
		return config;
	}

	private static Object field(HiveView view, String name) throws Exception {
		// The fields are declared on GLSurfaceView, not on HiveView, so the lookup goes through
		// GLSurfaceView.class.
		Field field = GLSurfaceView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}

	private EGLConfig choose(HiveView view) throws Exception {
		// The display argument is null, and the proxy never reads it.
		return ((GLSurfaceView.EGLConfigChooser) field(view, "mEGLConfigChooser")).chooseConfig(egl, null);
	}

	/**
	 * Returns the value paired with attribute in the last recorded key/value list, or -1 if it is
	 * absent. Stopping before the last element skips the trailing EGL_NONE, which has no value.
	 */
	private int asked(int attribute) {
		for (int i = 0; i < asked.length - 1; i += 2)
			if (asked[i] == attribute)
				return asked[i + 1];
		return -1;
	}

	@Test
	public void choosesTheExactFormatWithEnoughDepthAndStencil() throws Exception {
		EGLConfig rgba8888 = config(8, 8, 8, 8, 24, 8);
		EGLConfig noStencil = config(5, 6, 5, 0, 24, 0);
		EGLConfig rgb565 = config(5, 6, 5, 0, 16, 8);
		offered = new EGLConfig[] { rgba8888, noStencil, rgb565 };
		// With default settings rgb565 is expected. noStencil has the same color sizes but stencil
		// 0, and rgba8888 has a different color format.
		assertSame(rgb565, choose(activity.mView));

		activity.settings.bSurface32bit = true;
		// The 32-bit setting is checked on a newly built HiveView, which is expected to pick
		// rgba8888 (8-8-8-8, depth 24, stencil 8).
		assertSame(rgba8888, choose(new HiveView(activity, activity, activity.getPackageName())));
	}

	@Test
	public void msaaSettingPicksTheSampleCount() throws Exception {
		offered = new EGLConfig[] { config(5, 6, 5, 0, 16, 8) };
		activity.settings.msaa = 4;
		choose(activity.mView);
		// An msaa of 4 is expected to be passed on as an EGL_SAMPLES value of 4.
		assertEquals(4, asked(EGL10.EGL_SAMPLES));
		activity.settings.msaa = 3;
		choose(activity.mView);
		// An msaa of 3 is expected to give 0 samples instead.
		assertEquals(0, asked(EGL10.EGL_SAMPLES));
	}

	@Test(expected = IllegalArgumentException.class)
	public void noConfigThrows() throws Exception {
		// offered is left empty here, so the chooser gets a count of zero and is expected to throw
		// IllegalArgumentException.
		choose(activity.mView);
	}

	@Test
	public void contextAsksForEs2() throws Exception {
		((GLSurfaceView.EGLContextFactory) field(activity.mView, "mEGLContextFactory")).createContext(egl, null, null);
		// The factory is expected to pass exactly this three-int attribute list ending in
		// EGL_NONE. The display and config are null here and unused by the proxy.
		assertArrayEquals(new int[] { 0x3098, 2, EGL10.EGL_NONE }, asked);
	}
}
