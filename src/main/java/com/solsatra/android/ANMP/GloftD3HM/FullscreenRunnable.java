package com.solsatra.android.ANMP.GloftD3HM;

final class FullscreenRunnable implements Runnable {

	FullscreenRunnable() {
	}
	
	@Override
	public final void run() {
		if(GLGame.IsAmazonKindleFire()) {
			// On these devices this removes the mask that KeepScreenOnRunnable adds.
			GLGame.instance.getWindow().clearFlags(-2147482624);
		}
		GLGame.instance.getWindow().addFlags(1024);
	}
}
