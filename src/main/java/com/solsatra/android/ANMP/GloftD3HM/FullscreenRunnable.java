package com.solsatra.android.ANMP.GloftD3HM;

import android.view.WindowManager;

final class FullscreenRunnable implements Runnable {

	FullscreenRunnable() {
	}
	
	@Override
	public final void run() {
		if(GLGame.IsAmazonKindleFire()) {
			// On these devices this removes the mask that HideBarRunnable adds.
			GLGame.instance.getWindow().clearFlags(GLGame.FULLSCREEN_WINDOW_FLAGS);
		}
		GLGame.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
