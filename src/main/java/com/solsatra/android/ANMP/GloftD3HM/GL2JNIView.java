/*
 * Runs the native game's rendering inside a custom surface view: the constructor installs a
 * context factory, a checked window-surface factory, a config chooser and a frame listener.
 * ConfigChooser asks EGL for ES2-renderable configs and keeps one with exact 5-6-5 colour and no
 * alpha, at least 16 depth bits, and coverage closest to its target. Renderer passes surface
 * creation and size to the native library, then on each stop call while the view runs it steps one
 * native frame and sleeps out the rest of a 33 ms interval. Focus changes suspend or resume the
 * native game, and a volume-key flag skips one of these cycles. The static checkEglError and its
 * eglErrorCount counter are shared by the chooser and setCurrentContext2.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A GLSurfaceView sub-class that drives the native OpenGL ES 2.0 renderer.
 * It installs a custom EGL context factory, window surface factory and
 * config chooser, and forwards window focus changes to the native game.
 */
public class GL2JNIView extends GLSurfaceView {

	// ###############################################
	//
	// ### Class members
	//
	// ###############################################

	// Translucent surface format is switched off; the isIMG flag is not used for it
	private static final boolean USE_TRANSLUCENT_FORMAT = false;

	static String TAG = "GL2JNIView";
	/**
	 * EGL attribute IDs, read per config only when the extension string lists
	 * EGL_NV_coverage_sample, and also printed by printConfig.
	 */
	static int COVERAGE_BUFFERS_NV = 0x30E0;
	static int COVERAGE_SAMPLES_NV = 0x30E1;
	/**
	 * Placed after EGL_RENDERABLE_TYPE in CONFIG_SPEC, so eglChooseConfig lists only configs that
	 * report this renderable bit.
	 */
	static int RENDERABLE_TYPE_ES2 = 4;
	/**
	 * Set false while GL2JNILib.step runs and true again after it returns.
	 */
	public static boolean rendering = false;
	static int CONTEXT_CLIENT_VERSION = 0x3098;
	/**
	 * Attribute list for a 1x1 surface, ended by EGL_NONE as EGL requires.
	 */
	static int[] PBUFFER_ATTRIBS = { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1,
			EGL10.EGL_NONE };

	// ###############################################
	//
	// ### Class variables
	//
	// ###############################################

	private static int eglErrorCount = 0;

	private static boolean ENABLED = true;
	private static boolean SKIP = false;

	EGL10 egl = null;

	EGLDisplay eglDisplay = null;

	EGLSurface eglSurface = null;

	/**
	 * Indexed in parallel with eglSurfaces by setCurrentContext2, so entry i of each must belong
	 * together; egl and eglDisplay must be set before that call.
	 */
	EGLContext[] eglContexts = null;

	EGLSurface[] eglSurfaces = null;

	// ###############################################
	//
	// ### Constructor
	//
	// ###############################################

	public GL2JNIView(Context context, boolean isIMG) {
		super(context);
		if (USE_TRANSLUCENT_FORMAT)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);

		// Custom EGL context, window surface and config handling
		setEGLContextFactory(new EGLContextFactory(this));
		// Factories and chooser go in before setRenderer, which is the last call and hands the
		// view its frame listener.
		setEGLWindowSurfaceFactory(new CheckedWindowSurfaceFactory(this));
		setEGLConfigChooser(new ConfigChooser());
		setRenderer(new Renderer());
	}

	private void initView(boolean isIMG) {
		if (isIMG)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);

		// Custom EGL context, window surface and config handling
		setEGLContextFactory(new EGLContextFactory(this));
		setEGLWindowSurfaceFactory(new CheckedWindowSurfaceFactory(this));
		setEGLConfigChooser(new ConfigChooser());
		setRenderer(new Renderer());
	}

	// ###############################################
	//
	// ### Class methods
	//
	// ###############################################

	/**
	 * 
	 * Check for EGL errors.
	 * 
	 */
	static boolean checkEglError(String prompt, EGL10 egl) {
		// Drains every pending EGL error, logging each one, and returns false if there was any;
		// for example two queued errors give two log lines and false.
		boolean success = true;
		if (eglErrorCount == 0)
		{
			int error;
			while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
				Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
				eglErrorCount++;
				// After more than 100 errors the method returns true at once without resetting the
				// counter, so the next call skips draining, resets it and returns true, and
				// checking then resumes.
				if (eglErrorCount > 100) {
					/* the EGL implementation keeps reporting errors; stop checking */
					Log
							.e(TAG,
									"eglGetError() bug detected! Further calls will be ignored (forced success)");
					return true;
				}
				success = false;
			}
		}
		// Reset here so the following call drains errors again.
		eglErrorCount = 0;
		return success;
	}

	public final boolean setCurrentContext2(int index) {
		boolean ret = true;

		try {

			// A negative index unbinds the current context and surfaces; that call's result is not
			// checked, so ret stays true.
			if (index < 0) {
				// POP	
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			} else if (!egl.eglMakeCurrent(eglDisplay, eglSurfaces[index],
					eglSurfaces[index], eglContexts[index])) {
				// Otherwise surface index serves as both draw and read surface for context index;
				// an index past either array throws, which the catch turns into false.
				ret = false;
			}

			// Logs leftover errors, but its result does not change ret.
			checkEglError("setCurrentContext(" + index + ")", egl);
			if (!ret)
				Log.e(TAG, "setCurrentContext(" + index + ") failed");

		} catch (Exception e) {
			Log.e(TAG, "exception caught in setCurrentContext:");
			Log.e(TAG, Log.getStackTraceString(e));
			ret = false;
		}

		return ret;
	}


	// ###############################################
	//
	// ### From GLSurfaceView
	//
	// ###############################################

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.e("TTVD", "onWindowFocusChanged :::: " + hasFocus);
		if (!hasFocus) {
			// On focus loss caused by the volume key, returns before suspending and before the
			// super call.
			if (GLGame.press_volume)
				return;
			// gameStarted comes from the parent view; before the game starts, focus changes
			// neither suspend nor resume it.
			if (gameStarted) {
				Log.e("TTVD", "GL2JNILib.suspendGame();");
				GL2JNILib.suspendGame();
			}
		}
		if (hasFocus) {
			// Regaining focus after a volume press clears the flag and does not resume, since the
			// game was not suspended on the way out.
			if (GLGame.press_volume) {
				Log.e("TTVD", "GLGame.press_volume = true;");
				GLGame.press_volume = false;
				// On one specific device model, also returns before the super call.
				if (Build.MODEL.equals("Transformer TF101G"))
					return;
			} else if (gameStarted) {
				Log.e("TTVD", "GL2JNILib.resumeGame();");
				GL2JNILib.resumeGame();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	static class ConfigChooser implements EGLConfigChooser {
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

		/**
		 * ATTRIBUTES and ATTRIBUTE_NAMES must keep the same length and order, because printConfig
		 * reads both with the same index.
		 */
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
		 * One-slot output buffer reused by every attribute query, so calls on one instance must
		 * not overlap.
		 */
		private int[] attrValue = new int[1];

		// ###############################################
		//
		// ### Methods
		//
		// ###############################################
		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {
			// Returns 0 when the query fails, so an unknown attribute counts as 0 bits.
			if (egl.eglGetConfigAttrib(display, config, attribute, attrValue)) {
				return attrValue[0];
			}
			return 0;
		}

		/**
		 * First filters, then picks by coverage; returns null if no config passes the filter.
		 */
		private EGLConfig findBestConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs, boolean has_coverage_sampling) {
			EGLConfig[] possibleConfigs = new EGLConfig[configs.length];
			int count = 0;

			for (EGLConfig config : configs) {
				int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE,
						0);
				int stencil = getConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);
				// Depth and stencil are minimums: with depthSize 16, a config with 24 depth bits
				// passes.
				if ((depth >= depthSize) && (stencil >= stencilSize)) {
					int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE,
							0);
					int green = getConfigAttrib(egl, display, config,
							EGL10.EGL_GREEN_SIZE, 0);
					int blue = getConfigAttrib(egl, display, config,
							EGL10.EGL_BLUE_SIZE, 0);
					int alpha = getConfigAttrib(egl, display, config,
							EGL10.EGL_ALPHA_SIZE, 0);
					// Colour sizes must match exactly, so with the 5-6-5-0 targets an 8-8-8 config
					// is dropped even though it is larger.
					if ((red == redSize) && (green == greenSize) && (blue == blueSize)
							&& (alpha == alphaSize)) {
						possibleConfigs[count++] = config;
					}
				}
			}

			if (0 < count) {

				EGLConfig rv = possibleConfigs[0];
				// Starts at MAX_VALUE so the first config with positive coverage always replaces
				// the default.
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
					// With targetCoverage 0 and no coverage extension, every coverage is 0, so the
					// first filtered config returns here.
					if (targetCoverage == coverage) // perfect match
					{
						return config;
					} else if (coverage > 0) {
						// Example: target 0 with candidates of 1x4=4 and 1x2=2 samples picks the
						// 2, unless some config has 0 coverage, which returns at once.
						int candidate_difference_from_target_coverage = Math
						.abs(coverage - targetCoverage);
						if (candidate_difference_from_target_coverage < best_difference_from_target_coverage) {
							rv = config;
							best_difference_from_target_coverage = candidate_difference_from_target_coverage;
						}
					}

				}

				// Falls back to the first filtered config when none had positive coverage.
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
				// A failed query leaves an EGL error pending; draining it here keeps it from
				// surfacing in the next checkEglError.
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
			// Native setup runs before any EGL query.
			GL2JNILib.initGL();
			GL2JNILib.getViewSettings();
			Log.w(GL2JNIView.TAG, "EGL Vendor" + egl.eglQueryString(display, EGL10.EGL_VENDOR));
			Log.w(GL2JNIView.TAG, "EGL Version: "
					+ egl.eglQueryString(display, EGL10.EGL_VERSION));
			String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
			Log.w(GL2JNIView.TAG, "EGL Extensions:");
			boolean has_coverage_sampling = false;
			// Splits the extension string on whitespace and checks each name for exact equality.
			StringTokenizer st = new StringTokenizer(extensions);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				Log.w(GL2JNIView.TAG, "\t" + token);
				if (token.equals("EGL_NV_coverage_sample")) {
					has_coverage_sampling = true;
				}
			}

			GL2JNIView.checkEglError("chooseConfig (init)", egl);

			// Targets for findBestConfig: exact RGB565 with no alpha, at least 16 depth bits, any
			// stencil, no coverage sampling preferred.
			redSize = 5;
			greenSize = 6;
			blueSize = 5;
			alphaSize = 0;
			depthSize = 16;
			stencilSize = 0;
			targetCoverage = 0;

			int[] num_config = new int[1];
			// First call passes no array and only learns how many configs match.
			egl.eglChooseConfig(display, CONFIG_SPEC, null, 0, num_config);
			GL2JNIView.checkEglError("chooseConfig (get)", egl);
			int numConfigs = num_config[0];
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			// Second call fills an array of exactly that size.
			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, CONFIG_SPEC, configs, numConfigs,
					num_config);
			GL2JNIView.checkEglError("chooseConfig (list)", egl);
			// May return null when no config fits the exact colour and minimum depth.
			EGLConfig ret = findBestConfig(egl, display, configs,
					has_coverage_sampling);
			GL2JNIView.checkEglError("chooseConfig (end)", egl);
			return ret;
		}

	}//class ConfigChooser

	/**
	 * Receives surface events from the view: start on creation, resize on size change, and stop
	 * once per frame.
	 */
	static final class Renderer implements FrameListener {
		// ###############################################
		//
		// ### Class members
		//
		// ###############################################

		private static boolean firstFrame = true;
		private static int TARGET_FPS = 30;
		/**
		 * About 1000 / 30 ms, the interval that stop sleeps toward.
		 */
		private static int FRAME_INTERVAL_MS = 33;

		// ###############################################
		//
		// ### Class variables
		//
		// ###############################################
		private long frameStartTime = 0;

		// ###############################################
		//
		// ### Class methods
		//
		// ###############################################

		private static void onSurfaceLost() {
			Log.e(GL2JNIView.TAG, String.format("Renderer::onSurfaceLost()"));
		}

		// ###############################################
		//
		// ### From FrameListener
		//
		// ###############################################

		@Override
		public final void start() {
			Log.e(GL2JNIView.TAG, String.format("Renderer::onSurfaceCreated()"));
			GL2JNILib.stateChanged(true);
		}

		@Override
		public final void resize(int width, int height) {
			Log.e(GL2JNIView.TAG, String.format("Renderer::onSurfaceChanged(%d, %d)",
					width, height));
			// Always passes the larger dimension first; for example 720x1280 becomes resize(1280,
			// 720).
			if (width < height) {

				GL2JNILib.resize(height, width);
			} else {

				GL2JNILib.resize(width, height);
			}
		}

		@Override
		public final void stop() {
			// Nothing runs, not even the sleep, while the parent's static running flag is false.
			if (GLSurfaceView.running) {
				frameStartTime = System.currentTimeMillis();

				GL2JNIView.rendering = false;
				GL2JNILib.step();
				GL2JNIView.rendering = true;


				// resumed is cleared only when gameRunning is also true; otherwise the check
				// repeats on every frame.
				if (GLGame.resumed) {
					if (IGPFreemiumActivity.gameRunning) {
						GL2JNILib.openIGP(-1);
						GLGame.resumed = false;
					}
				}

				// limit the frame rate by sleeping for the rest of the frame interval
				frameStartTime = (FRAME_INTERVAL_MS - (System
						.currentTimeMillis() - frameStartTime));
				// frameStartTime now holds the milliseconds left in the frame: a 20 ms frame
				// sleeps 13 ms, while a 40 ms frame gives -7 and no sleep.
				if (frameStartTime > 0) {
					try {
						// Any exception from the sleep is swallowed and the frame ends early.
						Thread.sleep(frameStartTime);
					} catch (Exception e) {
					}
				}

			}

		}
	}
}// class GL2JNIView
