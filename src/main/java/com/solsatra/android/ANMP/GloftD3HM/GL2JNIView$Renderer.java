package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;

final class GL2JNIView$Renderer implements FrameListener {
	// ###############################################
	//
	// ### Class members
	//
	// ###############################################

	private static boolean firstFrame = true;
	private static int TARGET_FPS = 30;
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
		// Native code always gets the longer side first, so a 720x1280 surface is passed as
		// resize(1280, 720).
		if (width < height) {

			GL2JNILib.resize(height, width);
		} else {

			GL2JNILib.resize(width, height);
		}
	}

	@Override
	public final void stop() {
		if (GLSurfaceView.running) {
			frameStartTime = System.currentTimeMillis();

			GL2JNIView.rendering = false;
			GL2JNILib.step();
			GL2JNIView.rendering = true;


			// The IGP call runs once after a resume and only while gameRunning is set. resumed is
			// cleared only then.
			if (GLGame.resumed) {
				if (IGPFreemiumActivity.gameRunning) {
					GL2JNILib.openIGP(-1);
					GLGame.resumed = false;
				}
			}

			// limit the frame rate by sleeping for the rest of the frame interval
			frameStartTime = (FRAME_INTERVAL_MS - (System
					.currentTimeMillis() - frameStartTime));
			// frameStartTime now holds the time left in the 33 ms interval. A 20 ms frame sleeps
			// 13 ms, and a frame of 33 ms or more does not sleep.
			if (frameStartTime > 0) {
				try {
					Thread.sleep(frameStartTime);
				} catch (Exception e) {
				}
			}

		}

	}
}
