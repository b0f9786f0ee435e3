/*
 * Connects an Android GL surface to the engine behind HiveLib, configuring the EGL context, pixel
 * format and renderer before any frame is drawn. The constructor reads stored properties, fixes
 * surface size and format from the activity settings, installs an OpenGL ES 2 context factory and
 * a config chooser, and then starts a renderer that draws continuously. The renderer clears the
 * screen to black until onSurfaceChanged accepts a surface of the right size and orientation and
 * calls HiveLib.init. After that, each frame calls HiveLib.step. Lifecycle, key and touch events
 * are forwarded to HiveLib, and most calls lock the activity so they cannot interleave with init
 * or step on the GL thread.
 */
package com.priverio.hive;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class HiveView extends GLSurfaceView {
	public static String TAG = "Hive3D_Java"; 
	/**
	 * Owning activity, which supplies settings and pause flags; it is also the monitor that keeps
	 * UI-thread and GL-thread calls into HiveLib from running at the same time.
	 */
	private HiveActivity hive_activity;

	//--------------------------------------------------
	//--------------------------------------------------
	// HiveView Constructor:
	//--------------------------------------------------
	//--------------------------------------------------
	public HiveView(HiveActivity p_hive_activity, Context context,String pakname) {
		super(context);
		hive_activity = p_hive_activity;
		// HiveLib keeps the activity in a static field, so each newly constructed view replaces
		// the reference that any earlier view set.
		HiveLib.hive_activity = hive_activity;
		
		HiveLib.propRead();
		
		init(context,pakname);
	}

	//--------------------------------------------------
	// Initialization
	//--------------------------------------------------
	private void init(Context context,String pakname) {
		Log.w(TAG,"Setting Context size");
		// A fixed size is applied only when both dimensions are positive; a zero or negative value
		// in either keeps the layout size, and the renderer then skips its size check.
		if (hive_activity.settings.win_width > 0 && hive_activity.settings.win_height>0)
			getHolder().setFixedSize(hive_activity.settings.win_width,
					                 hive_activity.settings.win_height);
		
		if (hive_activity.settings.bSurface32bit)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);

		Log.w(TAG,"Setting Context factory");
		setEGLContextFactory(new ContextFactory());

		Log.w(TAG,"Setting Config Chooser");
		// With a 32-bit surface the chooser needs exact RGBA 8888, otherwise exact RGB 565 with no
		// alpha; both cases ask for at least 8 depth and 8 stencil bits.
		if (hive_activity.settings.bSurface32bit==true)
		{
			setEGLConfigChooser(new ConfigChooser(hive_activity, 8, 8, 8, 8, 8,8));
		} else
		{
			setEGLConfigChooser(new ConfigChooser(hive_activity, 5, 6, 5, 0, 8,8));
		}
		

		setFocusableInTouchMode(true);

		Log.w(TAG,"Setting Renderer");
		// The context factory and config chooser must be set before this call, because
		// GLSurfaceView rejects those setters once a renderer exists.
		setRenderer(new Renderer(hive_activity, context,pakname,this));

		setDebugFlags(0);

		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	//--------------------------------------------------
	//--------------------------------------------------
	// Start of Render
	//--------------------------------------------------
	//--------------------------------------------------
	private static class Renderer implements GLSurfaceView.Renderer {

		/**
		 * These are static, so they are shared by every Renderer instance and outlive any single
		 * view; bMustRestart stays true from onSurfaceCreated until an init call succeeds.
		 */
		private static boolean bMustRestart = true;
		/**
		 * Chooses whether onDrawFrame only clears the screen or steps the engine.
		 */
		private static boolean bHasSurface  = false;
		private static String  pakname;
		private static Context ctx;
		private SurfaceView    surfaceView;
		private HiveActivity   hive_activity;
		//--------------------------------------------------

		public Renderer(HiveActivity p_hive_activity, Context c, String l_pakname,SurfaceView p_surfaceView) {
			hive_activity = p_hive_activity;
			ctx 		  = c;
			pakname 	  = l_pakname;
			surfaceView   = p_surfaceView;
			
			Log.w(TAG,"Creating New Renderer");
		}

		@Override public void onDrawFrame(GL10 gl) {
			// While the activity is both paused and in the background, each frame sleeps 60 ms,
			// which holds the continuous loop to about 16 frames per second or fewer.
			if (hive_activity.bPaused && hive_activity.bIsBackground==true)
			{
				try{Thread.sleep(60);}catch(Exception e){}
			}
			
			// Until a surface passes both checks in onSurfaceChanged, the frame is only cleared to
			// opaque black.
			if (bHasSurface==false)
			{
				gl.glClearColor(0.0f,0.0f,0.0f,1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				gl.glFinish();
			} else
			{
				synchronized (hive_activity)
				{
					// A false result from step ends the activity, after the frame is cleared to
					// black.
					if (HiveLib.step()==false)
					{
						gl.glClearColor(0.0f,0.0f,0.0f,1.0f);
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
						gl.glFinish();
						Log.w(TAG,"Killing activity, forced by Hive");
						hive_activity.finish();
					}
					else
					{
						gl.glFlush();
					}
				}

				// A pending purchase runnable runs on the UI thread and is then cleared, so each
				// one is posted once; this check runs outside the activity lock.
				if (HiveLib.currentPurchase!=null)
				{
					Log.w(TAG,"Launching Android Market Billing");
					hive_activity.runOnUiThread(HiveLib.currentPurchase);
					HiveLib.currentPurchase=null;
				}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.w(TAG,"onSurfaceChanged: Begin");
			
			// With a fixed size of 1280x720, a 1920x1080 surface is rejected and the frames stay
			// black until a later call reports 1280x720.
			if (hive_activity.settings.win_width>0 && hive_activity.settings.win_height>0)
			{
				if (hive_activity.settings.win_width  != width ||
					hive_activity.settings.win_height != height)
				{	
					// Still not in the correct surface size change it
					bHasSurface=false;
					Log.e(TAG,"onSurfaceChanged: End (WRONG WINDOW SIZE "+width+"x"+height+")");
					return ;
				}
			}
			
			// If portrait is requested, an 800x480 surface is rejected because its width exceeds
			// its height; a square surface passes both checks.
			if (
				 (hive_activity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  && width>height)
				 						   ||
				 (hive_activity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && width<height) )
			{
				// Surface does not match the requested orientation yet; wait for the next change
				bHasSurface=false;
				Log.e(TAG,"onSurfaceChanged: End (WRONG ORIENTATION)");
				return ;
			}
			
			// Renderer callbacks run on the GL thread, so onDrawFrame sees this flag only after
			// the whole method has returned.
			bHasSurface =true;
			
			String sourceDir="";
			// The installed package's source path is passed to init; if the package is not found,
			// a RuntimeException is thrown on the GL thread.
			PackageManager pm = ctx.getPackageManager();
		    try
			{
				Log.w(TAG,"Looking for "+pakname);
				ApplicationInfo info = pm.getApplicationInfo(pakname, 0);
				sourceDir = info.sourceDir;
		    }
			catch (final PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			
			String l_projname = Environment.getExternalStorageDirectory().toString();
			// If the external storage path is empty, no subfolder is appended and the empty string
			// is passed to init.
			if (l_projname.length() > 0)
				l_projname+="/bunnymazehd";

			Log.w(TAG,"onSurfaceChanged: "+width+"x"+height);
			synchronized (hive_activity)
			{
				// bMustRestart passes true for the first accepted change after each
				// onSurfaceCreated and false for later size changes on the same surface.
				HiveLib.init("bunnymazehd",
						     sourceDir ,
						     l_projname,
						     width,
						     height,
						     bMustRestart, 
						     hive_activity.settings.getScriptParams(),
						     false,
						     android.os.Build.MODEL);
			}
			
			// These flags are cleared only after init returns; if the earlier lookup throws,
			// neither line runs.
			hive_activity.settings.bNewInstance = false;
			bMustRestart = false;
			Log.w(TAG,"onSurfaceChanged: End");
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.w(TAG,"onSurfaceCreated: Begin");
			// onSurfaceCreated runs whenever a GL context is created, so the next accepted surface
			// change calls init with restart set.
			bMustRestart = true;
			
			// The special format is applied only when HDMI is forced and the original-resolution
			// setting is on; the value is passed to the holder unchanged.
			if (hive_activity.settings.isForceHDMI() && hive_activity.settings.bUseOriginalSurfaceResolution)
			{
				final int USE_ORIGINAL_SURFACE_RESOLUTION = 0x200000;
				
				Log.w(TAG,"onSurfaceCreated: USE_ORIGINAL_SURFACE_RESOLUTION (0x200000)");
				surfaceView.getHolder().setFormat(USE_ORIGINAL_SURFACE_RESOLUTION);
			}
			
			Log.w(TAG,"onSurfaceCreated: End");
		}

		/**
		 * Only logs.
		 */
		public void onSurfaceLost() {
			Log.w(TAG,"Surface lost");
		}
	}

	//--------------------------------------------------
	//--------------------------------------------------
	//--------------------------------------------------
	private static class ContextFactory implements EGLContextFactory {
		/**
		 * This attribute key, paired with 2 in the attribute list, requests an OpenGL ES 2.0
		 * context, which matches the ES2 bit the chooser requires.
		 */
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		//--------------------------------------------------
		public EGLContext createContext(EGL10 egl, EGLDisplay display,EGLConfig eglConfig) {
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display,eglConfig, 
					EGL10.EGL_NO_CONTEXT,
					 attrib_list);
			
			Log.w(TAG,"Context Created");
			return context;
		}
		//--------------------------------------------------
		public void destroyContext(EGL10 egl, EGLDisplay display,EGLContext context) {
			
			Log.w(TAG,"Destroying context");
			// The context is unbound from the thread before it is destroyed, and then the display
			// itself is terminated.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroyContext(display,context);
			egl.eglTerminate(display);
			
			Log.w(TAG,"Context destroyed");
		}
	}

	//--------------------------------------------------
	//--------------------------------------------------
	// ConfigChooser
	//--------------------------------------------------
	//--------------------------------------------------
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		private static int EGL_OPENGL_ES2_BIT = 4;

		/**
		 * Each colour needs at least 4 bits, so both 565 and 8888 configs pass; depth and stencil
		 * are left open here and are filtered later in chooseConfig.
		 */
		private static int[] s_configAttribs_nomsaa = {
			EGL10.EGL_RED_SIZE,        4,
			EGL10.EGL_GREEN_SIZE,      4,
			EGL10.EGL_BLUE_SIZE,       4,
			EGL10.EGL_ALPHA_SIZE,      0,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_SAMPLE_BUFFERS,  0,
			EGL10.EGL_SAMPLES,         0,
			EGL10.EGL_NONE
		};

		private static int[] s_configAttribs_msaa_2x = {
			EGL10.EGL_RED_SIZE,        4,
			EGL10.EGL_GREEN_SIZE,      4,
			EGL10.EGL_BLUE_SIZE,       4,
			EGL10.EGL_ALPHA_SIZE,      0,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_SAMPLE_BUFFERS,  1,
			EGL10.EGL_SAMPLES,         2,
			EGL10.EGL_NONE
		};

		private static int[] s_configAttribs_msaa_4x = {
			EGL10.EGL_RED_SIZE,        4,
			EGL10.EGL_GREEN_SIZE,      4,
			EGL10.EGL_BLUE_SIZE,       4,
			EGL10.EGL_ALPHA_SIZE,      0,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_SAMPLE_BUFFERS,  1,
			EGL10.EGL_SAMPLES,         4,
			EGL10.EGL_NONE
		};


		/**
		 * A one-slot output array that each eglGetConfigAttrib call reuses.
		 */
		private int[] mValue = new int[1];

		HiveActivity hive_activity;
		//--------------------------------------------------
		// Constructor
		//--------------------------------------------------
		public ConfigChooser(HiveActivity p_hive_activity,int r, int g, int b,
							 int a, int depth, int stencil) 
		{
			hive_activity = p_hive_activity;
			mRedSize 	 = r;	mGreenSize   = g;	mBlueSize    = b;
			mAlphaSize   = a;	mDepthSize   = depth;	mStencilSize = stencil;
		}
		//--------------------------------------------------
		
		protected int mRedSize;		protected int mGreenSize;	protected int mBlueSize;
		protected int mAlphaSize;	protected int mDepthSize;	protected int mStencilSize;
		//--------------------------------------------------
		private int findConfigAttrib(EGL10 egl, EGLDisplay display,EGLConfig config, int attribute, int defaultValue) {
			// A failed query returns the default, and with a default of 0 a config fails the depth
			// or stencil test whenever more than 0 bits were requested.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}
		//--------------------------------------------------
		private int[] getConfig() 
	    {
			int[] ret;
			// Only 2 and 4 select multisampled lists; any other value, such as 0, 1 or 8, falls
			// back to no MSAA.
			switch(hive_activity.settings.msaa)
			{
			case 2: 
				// MSAA 2x 
				ret = s_configAttribs_msaa_2x;
				break;
			case 4:
				// MSAA 4x 
				ret = s_configAttribs_msaa_4x; 
				break;
			default:
				ret = s_configAttribs_nomsaa; 
				break;
			}
			
			return ret;
	    }
		//--------------------------------------------------
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
	        int[] num_config = new int[1];
	        // The first call, made with a null array, only counts the matches; the second fills an
	        // array of exactly that size.
	        egl.eglChooseConfig(display, getConfig(), null, 0, num_config);

	        int numConfigs = num_config[0];

	        if (numConfigs <= 0) {
	            throw new IllegalArgumentException("No configs match configSpec");
	        }

	        EGLConfig[] configs = new EGLConfig[numConfigs];
	        egl.eglChooseConfig(display, getConfig(), configs, numConfigs, num_config);
	        return chooseConfig(egl, display, configs);
	    }
		//--------------------------------------------------
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,EGLConfig[] configs) {
			// The first config in EGL order that meets the depth and stencil minimums and matches
			// RGBA exactly is returned, otherwise null; an 8888 config is rejected when 565 was
			// requested.
			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config,EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config,EGL10.EGL_STENCIL_SIZE, 0);
				if ((d >= mDepthSize) && (s >= mStencilSize)) {
					int r = findConfigAttrib(egl, display, config,EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config,EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config,EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttrib(egl, display, config,EGL10.EGL_ALPHA_SIZE, 0);
					int msaa	  = findConfigAttrib(egl, display, config,EGL10.EGL_SAMPLES, 0);
					
					if ((r == mRedSize) && (g == mGreenSize)
							&& (b == mBlueSize) && (a == mAlphaSize)) {
						
						// The channel sizes are joined without separators, for example "8888" or
						// "5650".
						Log.w(TAG,"Using RGBA: "+String.valueOf(r)+String.valueOf(g)+String.valueOf(b)+String.valueOf(a));
						Log.w(TAG,"Using Depth: "+String.valueOf(d));
						Log.w(TAG,"Using Stencil: "+String.valueOf(s));
						Log.w(TAG,"Using MSAA: "+String.valueOf(msaa)+"x");
						return config;
					}
				}
			}
			return null;
		}
	}
	//--------------------------------------------------
	public void onBackPressed()
	{
		HiveLib.onBackPressed();
	}
	//--------------------------------------------------
	public void onPause() {
		Log.w(TAG,"onPause: Begin");
		// super.onPause first pauses the render thread, and the engine is then paused and its
		// properties stored under the lock.
		super.onPause();
			synchronized (hive_activity) {
				HiveLib.pause();
				HiveLib.propStore();
			}
		Log.w(TAG,"onPause: End");
	}
	//--------------------------------------------------
	public void onResume() {
		Log.w(TAG,"onResume: Begin");
		// The render thread restarts before the engine resumes; the lock keeps the first step from
		// running in the middle of propRead and resume.
		super.onResume();
			synchronized (hive_activity) {
				HiveLib.propRead();
				HiveLib.resume();
			}
		Log.w(TAG,"onResume: End");
	}
	//--------------------------------------------------
	public void onBackground() {
		synchronized (hive_activity) {
			HiveLib.background();
			HiveLib.propStore();
		}
		
		// Force to terminate the execution of OpenGL 
		postDelayed(new Runnable() {
			public void run() {
				if (hive_activity.bPaused==true && hive_activity.bIsBackground==true)
				{
					hive_activity.bIsBackground=false;
					hive_activity.mView.onPause();
				}
			}
		}, 200000);
	}
	//--------------------------------------------------
	public void onForeground() {
		synchronized (hive_activity) {
			HiveLib.foreground();
		}
	}
	//--------------------------------------------------
	private int mapKeyCode(KeyEvent event) {
		// The key code is passed through unchanged.
		return event.getKeyCode();
	}
	//--------------------------------------------------
	// returns true if key handled
	//--------------------------------------------------
	@Override public boolean onKeyDown(int p_keyCode, KeyEvent p_event) {
		boolean result=true;
		
		// Volume keys use the default handling so the system volume keeps working; every other key
		// goes to HiveLib and is reported as handled.
		if (p_keyCode==KeyEvent.KEYCODE_VOLUME_UP || 
			p_keyCode==KeyEvent.KEYCODE_VOLUME_DOWN ||
			p_keyCode==KeyEvent.KEYCODE_VOLUME_MUTE)
		{
			result = super.onKeyDown(p_keyCode,p_event);
		} else
		{
			synchronized (hive_activity)
			{
				// Sends the action, key code, scan code, and the Alt state as 1 or 0.
				HiveLib.key(p_event.getAction(), mapKeyCode(p_event), p_event.getScanCode(), p_event.isAltPressed() ? 1:0);
			}
		}
		return(result);
	}
	//--------------------------------------------------
	// returns true if key handled
	//--------------------------------------------------
	@Override public boolean onKeyUp(int p_keyCode, KeyEvent p_event) {
		boolean result=true;
		
		if (p_keyCode==KeyEvent.KEYCODE_VOLUME_UP || 
			p_keyCode==KeyEvent.KEYCODE_VOLUME_DOWN ||
			p_keyCode==KeyEvent.KEYCODE_VOLUME_MUTE)
		{
			result = super.onKeyUp(p_keyCode,p_event);
		} else
		{
			synchronized (hive_activity)
			{
				// Same forwarding as onKeyDown; the event's action tells a press from a release.
				HiveLib.key(p_event.getAction(), mapKeyCode(p_event), p_event.getScanCode(), p_event.isAltPressed() ? 1:0);
			}
		} 
		return(result);
	}
	//--------------------------------------------------
	//--------------------------------------------------
	@Override public boolean onTouchEvent(MotionEvent e) {
		synchronized (hive_activity) {
			// Coordinates pass through the settings mappers before forwarding; returning true
			// keeps the view receiving the rest of each gesture after ACTION_DOWN.
			HiveLib.touch(e.getAction(), hive_activity.settings.mapX(e.getX()), hive_activity.settings.mapY(e.getY()));
		}
		return true;
	}
}
