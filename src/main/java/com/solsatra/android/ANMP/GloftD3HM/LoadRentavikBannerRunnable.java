/*
 * Marks the thread's ad server as busy with the rentavik banner, then asks that server's banner
 * view to load a banner.
 */
package com.solsatra.android.ANMP.GloftD3HM;

final class LoadRentavikBannerRunnable implements Runnable {

	private AdServer.ShowBannerThread thread;
	
	LoadRentavikBannerRunnable(AdServer.ShowBannerThread aThread) {
		this.thread = aThread;
	}
	
	@Override
	public final void run() {
		// Set first so listener callbacks after b() wake the banner thread.
		this.thread.server.rentavikBusy = true;
		this.thread.server.bannerRentavikView.loadBanner();
	}
}
