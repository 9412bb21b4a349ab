/*
 * Callbacks for a frame loop's start, screen-size change and stop.
 */
package com.solsatra.android.ANMP.GloftD3HM;

public interface FrameListener {

	void start();
	
	void resize(int screenWidth, int screenHeight);
	
	void stop();
}
