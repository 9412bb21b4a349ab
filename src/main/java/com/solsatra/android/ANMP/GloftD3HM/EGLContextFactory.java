/*
 * Called by the render thread with EGL already initialized. createContext makes the main context,
 * then stores egl, the display and the context and surface arrays on the view for the engine's
 * threads. destroyContext frees the extra entries and clears the arrays before destroying the main
 * context.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes the view's main OpenGL ES 2.0 context and, for the engine's loader threads, the extra
 * contexts sharing it, each with a 1x1 pbuffer surface. Index 0 of the view's arrays is the main
 * context and its window surface; setCurrentContext2 switches between them.
 */
final class EGLContextFactory {
	private GL2JNIView view;

	EGLContextFactory(GL2JNIView view) {
		this.view = view;
	}

	final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		int[] attribs = { GL2JNIView.CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		EGLContext main = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
		GL2JNIView.checkEglError("After eglCreateContext", egl);

		int extra = GL2JNILib.getNumExtraContext();
		view.egl = egl;
		view.eglDisplay = display;
		// One slot per extra context plus the main one: with getNumExtraContext() returning 2,
		// indices 1 and 2 hold shared contexts with pbuffers.
		view.eglContexts = new EGLContext[extra + 1];
		view.eglSurfaces = new javax.microedition.khronos.egl.EGLSurface[extra + 1];
		view.eglContexts[0] = main;
		view.eglSurfaces[0] = view.eglSurface;
		for (int i = 1; i <= extra; i++) {
			// Passing main as the share context lets these contexts use the main context's
			// textures and buffers.
			view.eglContexts[i] = egl.eglCreateContext(display, config, main, attribs);
			view.eglSurfaces[i] = egl.eglCreatePbufferSurface(display, config, GL2JNIView.PBUFFER_ATTRIBS);
			if (!GL2JNIView.checkEglError("extra context " + i, egl))
				Log.e(GL2JNIView.TAG, "extra context " + i + " failed");
		}
		return main;
	}

	final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		if (view.eglContexts != null) {
			// Starts at 1 because index 0 is the main context, destroyed below from the parameter,
			// and its surface is not destroyed here.
			for (int i = 1; i < view.eglContexts.length; i++) {
				egl.eglDestroySurface(display, view.eglSurfaces[i]);
				egl.eglDestroyContext(display, view.eglContexts[i]);
			}
			// Nulling the arrays makes a repeated call skip the loop.
			view.eglContexts = null;
			view.eglSurfaces = null;
		}
		egl.eglDestroyContext(display, context);
	}
}
