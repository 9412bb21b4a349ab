package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class GL2JNIView$ConfigChooser implements EGLConfigChooser {
	// ###############################################
	//
	// ### Class members
	//
	// ###############################################

	private static int[] CONFIG_SPEC = { EGL10.EGL_RED_SIZE, 4,
		EGL10.EGL_GREEN_SIZE, 4,
		EGL10.EGL_BLUE_SIZE, 4,
		EGL10.EGL_RENDERABLE_TYPE, GL2JNIView.RENDERABLE_TYPE_ES2,
		EGL10.EGL_NONE };

	private static final int[] ATTRIBUTES = {
		EGL10.EGL_BUFFER_SIZE,
		EGL10.EGL_ALPHA_SIZE,
		EGL10.EGL_BLUE_SIZE,
		EGL10.EGL_GREEN_SIZE,
		EGL10.EGL_RED_SIZE,
		EGL10.EGL_DEPTH_SIZE,
		EGL10.EGL_STENCIL_SIZE,
		EGL10.EGL_CONFIG_CAVEAT,
		EGL10.EGL_CONFIG_ID,
		EGL10.EGL_LEVEL,
		EGL10.EGL_MAX_PBUFFER_HEIGHT,
		EGL10.EGL_MAX_PBUFFER_PIXELS,
		EGL10.EGL_MAX_PBUFFER_WIDTH,
		EGL10.EGL_NATIVE_RENDERABLE,
		EGL10.EGL_NATIVE_VISUAL_ID,
		EGL10.EGL_NATIVE_VISUAL_TYPE,
		0x3030, // EGL_PRESERVED_RESOURCES
		EGL10.EGL_SAMPLES,
		EGL10.EGL_SAMPLE_BUFFERS,
		EGL10.EGL_SURFACE_TYPE,
		EGL10.EGL_TRANSPARENT_TYPE,
		EGL10.EGL_TRANSPARENT_RED_VALUE,
		EGL10.EGL_TRANSPARENT_GREEN_VALUE,
		EGL10.EGL_TRANSPARENT_BLUE_VALUE,
		0x3039, // EGL_BIND_TO_TEXTURE_RGB
		0x303A, // EGL_BIND_TO_TEXTURE_RGBA
		0x303B, // EGL_MIN_SWAP_INTERVAL
		0x303C, // EGL_MAX_SWAP_INTERVAL
		EGL10.EGL_LUMINANCE_SIZE,
		EGL10.EGL_ALPHA_MASK_SIZE,
		EGL10.EGL_COLOR_BUFFER_TYPE,
		EGL10.EGL_RENDERABLE_TYPE,
		0x3042, // EGL_CONFORMANT
		GL2JNIView.COVERAGE_BUFFERS_NV,
		GL2JNIView.COVERAGE_SAMPLES_NV
	};

	/**
	 * Must match ATTRIBUTES entry for entry and in the same order, since printConfig reads both
	 * arrays with one index.
	 */
	private static final String[] ATTRIBUTE_NAMES = {
		"EGL_BUFFER_SIZE",
		"EGL_ALPHA_SIZE",
		"EGL_BLUE_SIZE",
		"EGL_GREEN_SIZE",
		"EGL_RED_SIZE",
		"EGL_DEPTH_SIZE",
		"EGL_STENCIL_SIZE",
		"EGL_CONFIG_CAVEAT",
		"EGL_CONFIG_ID",
		"EGL_LEVEL",
		"EGL_MAX_PBUFFER_HEIGHT",
		"EGL_MAX_PBUFFER_PIXELS",
		"EGL_MAX_PBUFFER_WIDTH",
		"EGL_NATIVE_RENDERABLE",
		"EGL_NATIVE_VISUAL_ID",
		"EGL_NATIVE_VISUAL_TYPE",
		"EGL_PRESERVED_RESOURCES",
		"EGL_SAMPLES",
		"EGL_SAMPLE_BUFFERS",
		"EGL_SURFACE_TYPE",
		"EGL_TRANSPARENT_TYPE",
		"EGL_TRANSPARENT_RED_VALUE",
		"EGL_TRANSPARENT_GREEN_VALUE",
		"EGL_TRANSPARENT_BLUE_VALUE",
		"EGL_BIND_TO_TEXTURE_RGB",
		"EGL_BIND_TO_TEXTURE_RGBA",
		"EGL_MIN_SWAP_INTERVAL",
		"EGL_MAX_SWAP_INTERVAL",
		"EGL_LUMINANCE_SIZE",
		"EGL_ALPHA_MASK_SIZE",
		"EGL_COLOR_BUFFER_TYPE",
		"EGL_RENDERABLE_TYPE",
		"EGL_CONFORMANT",
		"EGL_COVERAGE_BUFFERS_NV",
		"EGL_COVERAGE_SAMPLES_NV"
	};

	// ###############################################
	//
	// ### Class variables
	//
	// ###############################################

	/**
	 * The preferred red bit depth for colour buffers. Has to be exact!
	 */
	private int redSize;

	/**
	 * The preferred green bit depth for colour buffers. Has to be exact!
	 */
	private int greenSize;

	/**
	 * The preferred blue bit depth for colour buffers. Has to be exact!
	 */
	private int blueSize;

	/**
	 * The preferred alpha bit depth for colour buffers. Has to be exact!
	 */
	private int alphaSize;

	/**
	 * The minimum depth buffer size.
	 */
	private int depthSize;

	/**
	 * The minimum stencil buffer size.
	 */
	private int stencilSize;

	/**
	 * The preferred coverage quality. We use this value to select
	 * between CSAA modes.
	 */
	private int targetCoverage;

	/**
	 * Scratch buffer reused by every getConfigAttrib call; each read overwrites it.
	 */
	private int[] attrValue = new int[1];

	// ###############################################
	//
	// ### Methods
	//
	// ###############################################
	private int getConfigAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig config, int attribute, int defaultValue) {
		// A failed query reads as 0, so a config whose depth read fails counts as having no depth
		// buffer.
		if (egl.eglGetConfigAttrib(display, config, attribute, attrValue)) {
			return attrValue[0];
		}
		return 0;
	}

	private EGLConfig findBestConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs, boolean has_coverage_sampling) {
		EGLConfig[] possibleConfigs = new EGLConfig[configs.length];
		int count = 0;

		for (EGLConfig config : configs) {
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE,
					0);
			int s = getConfigAttrib(egl, display, config,
					EGL10.EGL_STENCIL_SIZE, 0);
			// Depth and stencil are minimums, but colour sizes must match exactly, so a 565 target
			// rejects 888 configs.
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE,
						0);
				int g = getConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);
				if ((r == redSize) && (g == greenSize) && (b == blueSize)
						&& (a == alphaSize)) {
					possibleConfigs[count++] = config;
				}
			}
		}

		if (0 < count) {

			// If no candidate has positive coverage or an exact match, this first candidate is
			// returned.
			EGLConfig rv = possibleConfigs[0];
			int best_difference_from_target_coverage = Integer.MAX_VALUE;

			for (int i = 0; i < count; i++) {
				EGLConfig config = possibleConfigs[i];
				int coverage = 0;

				if (has_coverage_sampling) {
					int coverage_buffers = getConfigAttrib(egl, display, config,
							GL2JNIView.COVERAGE_BUFFERS_NV, 0);
					int coverage_samples = getConfigAttrib(egl, display, config,
							GL2JNIView.COVERAGE_SAMPLES_NV, 0);

					coverage = coverage_buffers * coverage_samples;

				}
				// A config whose coverage equals the target wins at once, before later candidates
				// are looked at. With the target of 0 set in chooseConfig, the first candidate
				// without coverage sampling is returned. Without the extension every coverage is
				// 0, so the first candidate always wins.
				if (targetCoverage == coverage) // perfect match
				{
					return config;
				} else if (coverage > 0) {
					// Otherwise the candidate closest to the target by absolute difference is
					// kept, and ties keep the earlier one. Example: target 0, with 2 coverage
					// buffers times 4 samples, gives coverage 8 and difference 8.
					int candidate_difference_from_target_coverage = Math
					.abs(coverage - targetCoverage);
					if (candidate_difference_from_target_coverage < best_difference_from_target_coverage) {
						rv = config;
						best_difference_from_target_coverage = candidate_difference_from_target_coverage;
					}
				}

			}

			return rv;
		}
		return null;
	}

	@SuppressWarnings("unused")
	private void logConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		int config_count = configs.length;

		Log.w(GL2JNIView.TAG, String.format("%d configurations\n", config_count));
		for (int i = 0; i < config_count; i++) {
			Log.w(GL2JNIView.TAG, String.format("Configuration %d:\n", i));
			printConfig(egl, display, configs[i]);
		}
	}

	private static void printConfig(EGL10 egl, EGLDisplay display,
			EGLConfig config) {
		int[] value = new int[1];
		for (int i = 0; i < ATTRIBUTES.length; i++) {
			int attribute = ATTRIBUTES[i];
			String name = ATTRIBUTE_NAMES[i];
			// When a read fails, the queued errors are drained so a later checkEglError does not
			// report them.
			if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
				Log.w(GL2JNIView.TAG, String.format("  %s: %d\n", name, value[0]));
			} else {
				// drain the pending EGL errors
				while (egl.eglGetError() != EGL10.EGL_SUCCESS)
					;
			}
		}
	}

	// ###############################################
	//
	// ### From EGLConfigChooser
	//
	// ###############################################

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		GL2JNILib.initGL();
		GL2JNILib.getViewSettings();
		Log.w(GL2JNIView.TAG, "EGL Vendor" + egl.eglQueryString(display, EGL10.EGL_VENDOR));
		Log.w(GL2JNIView.TAG, "EGL Version: "
				+ egl.eglQueryString(display, EGL10.EGL_VERSION));
		String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
		Log.w(GL2JNIView.TAG, "EGL Extensions:");
		boolean has_coverage_sampling = false;
		StringTokenizer st = new StringTokenizer(extensions);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			Log.w(GL2JNIView.TAG, "\t" + token);
			if (token.equals("EGL_NV_coverage_sample")) {
				has_coverage_sampling = true;
			}
		}

		GL2JNIView.checkEglError("chooseConfig (init)", egl);

		// The target is RGB 565 with no alpha, at least 16 depth bits and no stencil requirement.
		// These overwrite any earlier values on every call.
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
		alphaSize = 0;
		depthSize = 16;
		stencilSize = 0;
		targetCoverage = 0;

		int[] num_config = new int[1];
		// Two-pass query: a null array first yields the count, then an array of that size is
		// filled.
		egl.eglChooseConfig(display, CONFIG_SPEC, null, 0, num_config);
		GL2JNIView.checkEglError("chooseConfig (get)", egl);
		int numConfigs = num_config[0];
		// Finding no config that meets the 4-bit ES2 spec is an error. An empty filtered list
		// instead makes findBestConfig return null.
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, CONFIG_SPEC, configs, numConfigs,
				num_config);
		GL2JNIView.checkEglError("chooseConfig (list)", egl);
		EGLConfig ret = findBestConfig(egl, display, configs,
				has_coverage_sampling);
		GL2JNIView.checkEglError("chooseConfig (end)", egl);
		return ret;
	}

}//class ConfigChooser
