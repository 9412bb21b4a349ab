/*
 * Runs on the UI thread to attach the Rentavik banner view to the banner thread's layout group,
 * first resizing the shared ad layout on 1280-pixel-wide screens.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.widget.AbsoluteLayout;

final class AddRentavikBannerRunnable implements Runnable {


	private AdServer.ShowBannerThread thread;
	
	AddRentavikBannerRunnable(AdServer.ShowBannerThread aThread) {
		this.thread = aThread;
	}
	
	@Override
	public final void run() {
		// Unlike the other banner runnables, this adds bannerRentavikView without checking
		// GL2JNILib.CanShow().
		if (GL2JNILib.screenWidth == 1280) {
			// Only at width 1280 does adLayout get its absolute size and position from GL2JNILib's
			// ad fields; unlike ShowSolsatraBannerRunnable, no 100-pixel x offset is added.
			GL2JNILib.adLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(GL2JNILib.adWidth, GL2JNILib.adHeight,
					GL2JNILib.adX, GL2JNILib.adY));
		}
		this.thread.bannerGroup.addView(this.thread.server.bannerRentavikView, this.thread.server.bannerLayoutParams);
	}
	
}
