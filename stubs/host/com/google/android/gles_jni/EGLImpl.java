// Stand-in for the platform's EGL binding to the GPU, which the host lacks: the real class loads
// native code as soon as EGL10's constants are read. This one (with GLImpl) lets them load; no EGL
// call reaches it, as the host never gives GLSurfaceView a surface.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;

public class EGLImpl implements EGL {
}
