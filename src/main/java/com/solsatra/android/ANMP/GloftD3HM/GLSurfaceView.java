/*
 * Draws the game on its own render thread. setRenderer fills in default config and window-surface
 * factories and starts the thread. The surface callbacks record presence and size under the
 * thread's lock, and the thread waits until a surface with a known width exists and isForeground
 * is set. Each pass makes missing EGL objects, reports a size change, calls the listener's stop
 * and swaps buffers. A lost context tears everything down so the next pass rebuilds it and calls
 * start again.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The game's own GL surface view. A render thread makes the EGL display, config, context and
 * window surface once the surface exists, then calls the FrameListener: start when the surface is
 * made, resize when its size changes, and stop once a frame, swapping buffers after each frame.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, GLProvider {
	// Kept by the game activity: in front, and the game running (resumed).
	public static boolean isForeground = false;
	public static boolean running = false;

	// Set once the listener's start has run on the render thread.
	boolean gameStarted = false;

	private EGLConfigChooser configChooser;
	private EGLContextFactory contextFactory;
	private EGLSurfaceFactory surfaceFactory;
	private FrameListener listener;
	private RenderThread renderThread;
	private GL gl;

	public GLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setEGLConfigChooser(EGLConfigChooser chooser) {
		configChooser = chooser;
	}

	void setEGLContextFactory(EGLContextFactory factory) {
		contextFactory = factory;
	}

	public void setEGLWindowSurfaceFactory(EGLSurfaceFactory factory) {
		surfaceFactory = factory;
	}

	/** Starts the render thread; choosers and factories not set by then get their defaults. */
	public void setRenderer(FrameListener frameListener) {
		if (configChooser == null)
			configChooser = new ComponentSizeChooser(this, 5, 6, 5, 0, 16, 0);
		if (surfaceFactory == null)
			surfaceFactory = new WindowSurfaceFactory();
		// No default context factory exists, so setEGLContextFactory must be called before the
		// first surface is made or makeSurface fails.
		listener = frameListener;
		// Must precede the surface callbacks and onResume, which all use renderThread.
		renderThread = new RenderThread();
		renderThread.start();
	}

	/** Wakes the render thread, which waits while the game is not in front. */
	public void onResume() {
		synchronized (renderThread) {
			renderThread.notifyAll();
		}
	}

	@Override
	public GL getGL() {
		return gl;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread.setSurface(true, 0, 0);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderThread.setSurface(true, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.setSurface(false, 0, 0);
	}

	private final class RenderThread extends Thread {
		private boolean hasSurface;
		private boolean sizeChanged;
		private int width;
		private int height;

		private EGL10 egl;
		private EGLDisplay display;
		private EGLConfig config;
		private EGLContext context;
		private EGLSurface surface;

		RenderThread() {
			super("GLThread");
		}

		synchronized void setSurface(boolean present, int w, int h) {
			hasSurface = present;
			// Sizes of zero, as surfaceCreated passes, leave the stored size alone and mark no
			// resize.
			if (w > 0 && h > 0) {
				width = w;
				height = h;
				sizeChanged = true;
			}
			notifyAll();
		}

		@Override
		public void run() {
			try {
				while (true) {
					boolean resize;
					synchronized (this) {
						// While the surface is gone the window surface is released but the context
						// kept; wait() gives up the lock until setSurface or onResume notifies.
						while (!(hasSurface && width > 0 && isForeground)) {
							if (!hasSurface)
								releaseSurface();
							wait();
						}
						// Read and cleared under the lock, so a size change that arrives during a
						// frame is kept for the next pass.
						resize = sizeChanged;
						sizeChanged = false;
					}
					if (surface == null)
						makeSurface();
					if (resize)
						listener.resize(width, height);
					listener.stop();
					egl.eglSwapBuffers(display, surface);
					// After releaseAll the context is null, so the next pass runs the full EGL
					// setup and calls start again.
					if (egl.eglGetError() == EGL11.EGL_CONTEXT_LOST)
						releaseAll();
				}
			} catch (InterruptedException e) {
			} finally {
				// Whatever ends the loop, the EGL objects are freed here.
				releaseAll();
			}
		}

		private void makeSurface() {
			if (context == null) {
				egl = (EGL10) EGLContext.getEGL();
				display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				// The returned version numbers are not used.
				egl.eglInitialize(display, new int[2]);
				config = configChooser.chooseConfig(egl, display);
				context = contextFactory.createContext(egl, display, config);
			}
			surface = surfaceFactory.createWindowSurface(egl, display, config, getHolder());
			egl.eglMakeCurrent(display, surface, surface, context);
			gl = context.getGL();
			Log.d(GL2JNIView.TAG, "surface made " + width + "x" + height);
			listener.start();
			gameStarted = true;
		}

		private void releaseSurface() {
			if (surface != null) {
				// Unbound first so the surface is not current when it is destroyed.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				surfaceFactory.destroySurface(egl, display, surface);
				surface = null;
			}
		}

		private void releaseAll() {
			releaseSurface();
			if (context != null) {
				contextFactory.destroyContext(egl, display, context);
				// The display is terminated only after destroyContext has freed the extra
				// contexts.
				egl.eglTerminate(display);
				context = null;
			}
		}
	}
}
