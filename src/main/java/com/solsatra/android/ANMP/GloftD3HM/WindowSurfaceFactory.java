package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates window surfaces with no attribute list, without the EGL error checks and view
 * bookkeeping that CheckedWindowSurfaceFactory does.
 */
final class WindowSurfaceFactory implements EGLSurfaceFactory {

	WindowSurfaceFactory() {

	}

	@Override
	public final EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay eGLDisplay,
			EGLConfig eGLConfig, Object obj) {
		return egl10.eglCreateWindowSurface(eGLDisplay, eGLConfig, obj, null);
	}

	@Override
	public final void destroySurface(EGL10 egl10, EGLDisplay eGLDisplay, EGLSurface eGLSurface) {
		egl10.eglDestroySurface(eGLDisplay, eGLSurface);
	}
}
