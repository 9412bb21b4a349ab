package com.solsatra.android.ANMP.GloftD3HM;

final class KeepScreenOnRunnable implements Runnable {

	KeepScreenOnRunnable() {
	}
	
	@Override
	public final void run() {
		// FullscreenRunnable clears this same mask on IsAmazonKindleFire devices.
		GLGame.instance.getWindow().addFlags(-2147482624);
		GLGame.instance.getWindow().clearFlags(2048);
	}
}
