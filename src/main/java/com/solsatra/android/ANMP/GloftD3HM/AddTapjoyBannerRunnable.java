/*
 * Runs on the UI thread, posted by ShowBannerThread once a Tapjoy banner reports ready, and adds
 * the stored ad view to the thread's banner group only when GL2JNILib.CanShow() returns 1.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.widget.AbsoluteLayout;

final class AddTapjoyBannerRunnable implements Runnable {

	private AdServer.ShowBannerThread thread;
	
	AddTapjoyBannerRunnable(AdServer.ShowBannerThread aThread) {
		this.thread = aThread;
	}
	
	@Override
	public final void run() {
		// Adds server.adView, the view AdViewListener stored; the layout moves only when
		// screenWidth is exactly 1280.
		if (GL2JNILib.CanShow() == 1) {
			if (GL2JNILib.screenWidth == 1280) {
				GL2JNILib.adLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(GL2JNILib.adWidth, GL2JNILib.adHeight,
						GL2JNILib.adX, GL2JNILib.adY));
			}
			// Uses the match-parent params that createAds built.
			this.thread.bannerGroup.addView(this.thread.server.adView, this.thread.server.bannerLayoutParams);
		}
	}
}
