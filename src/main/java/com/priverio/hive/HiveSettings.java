package com.priverio.hive;

public class HiveSettings {

	/**
	 * Create parameters are appended with no separator, for example "a" and "b" give "ab".
	 */
	public String getScriptParams() {
		return bNewInstance ? script_params+script_createparams : script_params;
	}

	public boolean isForceHDMI() {
		return bForceHDMI;
	}
	
	/**
	 * With the default factor of 1 the coordinate is unchanged. With 0.5, 100 becomes 50.
	 */
	public float mapX(float x)
	{
		return x*win_xform;
	}

	public float mapY(float y)
	{
		return y*win_yform;
	}
	
	public void registerPackage(String pak)
	{
		pakname=pak;
	}
	
	String pakname="";
   
	public int msaa=0; 
   
	// should we recreate the app after a preview close
	public boolean bNewInstance=true;

	// resolution
	public boolean bUseOriginalSurfaceResolution=true;

	// surface format
	public boolean bSurface32bit=false;
	
	// window resolution
	public int win_width=0;
	public int win_height=0;
   
	public float win_xform=1.f,win_yform=1.f;
	
	public String script_params=""; 
	public String script_createparams="";
	
	// force the app to run in hdmi mode
	public boolean bForceHDMI=false;
}
