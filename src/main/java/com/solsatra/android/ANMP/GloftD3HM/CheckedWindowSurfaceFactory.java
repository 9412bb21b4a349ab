/*
 * Creates and destroys EGL window surfaces and mirrors the current surface into the GL2JNIView.
 * The view keeps it in eglSurface, and also in slot 0 of eglSurfaces when that array exists.
 * Creation sits between two checkEglError calls labelled before and after, so state left from
 * earlier calls is reported apart from the create call itself.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class CheckedWindowSurfaceFactory implements EGLSurfaceFactory {
	private GL2JNIView jniView;

	CheckedWindowSurfaceFactory(GL2JNIView view) {
		this.jniView = view;
	}

	@Override
	public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		GL2JNIView.checkEglError("Before create window", egl);
		EGLSurface surface = egl.eglCreateWindowSurface(display, config,
				nativeWindow, null);
		GL2JNIView.checkEglError("After create window", egl);
		this.jniView.eglSurface = surface;
		// eglSurfaces may be null; slot 0 is written only when the array exists.
		if (this.jniView.eglSurfaces != null) {
			this.jniView.eglSurfaces[0] = surface;
		}
		return surface;
	}

	@Override
	public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
		// Clearing the view's references after destroy keeps them from pointing at a destroyed
		// surface.
		this.jniView.eglSurface = null;
		if (this.jniView.eglSurfaces != null) {
			this.jniView.eglSurfaces[0] = null;
		}
	}
}
