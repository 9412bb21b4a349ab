package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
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
	static int COVERAGE_BUFFERS_NV = 0x30E0;
	static int COVERAGE_SAMPLES_NV = 0x30E1;
	static int RENDERABLE_TYPE_ES2 = 4;
	public static boolean rendering = false;
	static int CONTEXT_CLIENT_VERSION = 0x3098;
	/**
	 * A 1 by 1 pbuffer size list, closed by EGL_NONE as EGL requires.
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

	EGLContext[] eglContexts = null;

	EGLSurface[] eglSurfaces = null;

	// ###############################################
	//
	// ### Constructor
	//
	// ###############################################

	public GL2JNIView(Context context, boolean isIMG) {
		super(context);
		// While this flag is false, the holder keeps its default pixel format.
		if (USE_TRANSLUCENT_FORMAT)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);

		// Custom EGL context, window surface and config handling
		setEGLContextFactory(new EGLContextFactory(this));
		setEGLWindowSurfaceFactory(new CheckedWindowSurfaceFactory(this));
		setEGLConfigChooser(new GL2JNIView$ConfigChooser());
		setRenderer(new GL2JNIView$Renderer());
	}

	private void initView(boolean isIMG) {
		if (isIMG)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);

		// Custom EGL context, window surface and config handling
		setEGLContextFactory(new EGLContextFactory(this));
		setEGLWindowSurfaceFactory(new CheckedWindowSurfaceFactory(this));
		setEGLConfigChooser(new GL2JNIView$ConfigChooser());
		setRenderer(new GL2JNIView$Renderer());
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
		boolean success = true;
		// After a bail-out the count is left above 100, so the next call skips the drain once,
		// resets the count and reports success. In every other call the count is zero here.
		if (eglErrorCount == 0)
		{
			int error;
			// Drains every queued error and logs each one. Any error makes the result false, but
			// more than 100 errors in one call return true early.
			while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
				Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
				eglErrorCount++;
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
		eglErrorCount = 0;
		return success;
	}

	public final boolean setCurrentContext2(int index) {
		boolean ret = true;

		try {

			if (index < 0) {
				// POP	
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			} else if (!egl.eglMakeCurrent(eglDisplay, eglSurfaces[index],
					eglSurfaces[index], eglContexts[index])) {
				ret = false;
			}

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
		// Losing focus while the volume-key flag is set returns before suspending the game and
		// before the base class sees the change.
		if (!hasFocus) {
			if (GLGame.press_volume)
				return;
			if (gameStarted) {
				Log.e("TTVD", "GL2JNILib.suspendGame();");
				GL2JNILib.suspendGame();
			}
		}
		if (hasFocus) {
			// Regaining focus after a volume key press only clears the flag and does not resume
			// the game. On the device model checked below, the base class is also skipped.
			if (GLGame.press_volume) {
				Log.e("TTVD", "GLGame.press_volume = true;");
				GLGame.press_volume = false;
				if (Build.MODEL.equals("Transformer TF101G"))
					return;
			} else if (gameStarted) {
				Log.e("TTVD", "GL2JNILib.resumeGame();");
				GL2JNILib.resumeGame();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
}// class GL2JNIView
