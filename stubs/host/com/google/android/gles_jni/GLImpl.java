// Stand-in for the platform's GL binding to the GPU (see EGLImpl).
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
