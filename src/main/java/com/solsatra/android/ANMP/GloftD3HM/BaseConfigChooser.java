/*
 * Runs the usual two-call EGL selection: the first eglChooseConfig call only counts matches, the
 * second fills an array of that size, and the subclass's chooseConfig picks one, with null treated
 * as failure.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks EGL for the configs that meet the spec, then lets the subclass pick one of them.
 */
abstract class BaseConfigChooser implements EGLConfigChooser {
	protected int[] configSpec;

	BaseConfigChooser(GLSurfaceView view, int[] configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// A failed call and zero matches both throw before any array is made.
		if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config) || num_config[0] <= 0)
			throw new IllegalArgumentException("No configs match configSpec");
		EGLConfig[] configs = new EGLConfig[num_config[0]];
		egl.eglChooseConfig(display, configSpec, configs, configs.length, num_config);
		EGLConfig config = chooseConfig(egl, display, configs);
		// A subclass rejects every candidate by returning null.
		if (config == null)
			throw new IllegalArgumentException("No config chosen");
		return config;
	}

	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
