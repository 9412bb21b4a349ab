/*
 * EGL surface factory that creates a window surface with no attribute list and destroys surfaces.
 * Unlike CheckedWindowSurfaceFactory, it does no error checks and keeps no view references.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class WindowSurfaceFactory implements EGLSurfaceFactory {

	WindowSurfaceFactory() {

	}

	@Override
	public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	}

	@Override
	public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
