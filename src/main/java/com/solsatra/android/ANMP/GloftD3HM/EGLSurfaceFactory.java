/*
 * Lets GLSurfaceView's window surface be made by a pluggable strategy; setRenderer installs
 * WindowSurfaceFactory when none was set, and the render thread passes the view's SurfaceHolder as
 * nativeWindow.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the window surface GLSurfaceView renders to.
 */
public interface EGLSurfaceFactory {
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
