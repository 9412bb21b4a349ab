/*
 * Adds FULLSCREEN_WINDOW_FLAGS to the game window, then clears FLAG_FORCE_NOT_FULLSCREEN, which
 * would otherwise keep the status bar showing.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.view.WindowManager;

final class HideBarRunnable implements Runnable {

	HideBarRunnable() {
	}
	
	@Override
	public final void run() {
		// FullscreenRunnable clears this same mask on IsAmazonKindleFire devices.
		GLGame.instance.getWindow().addFlags(GLGame.FULLSCREEN_WINDOW_FLAGS);
		GLGame.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
}
