/*
 * Loads the server's view URL into its web view, adding a width=640 parameter on some wide or
 * listed devices.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.os.Build;

final class LoadBannerUrlRunnable implements Runnable {

	private AdServer.ShowBannerThread thread;
	private String url; 
	
	LoadBannerUrlRunnable(AdServer.ShowBannerThread aThread) {
		this.thread = aThread;
		// The URL is captured when the runnable is built, so a later change to viewUrl does not
		// affect this run.
		this.url = aThread.server.viewUrl;
	}
	
	@Override
	public final void run() {

		// && binds tighter than ||, so the htc_flyer and Kindle Fire checks add the width whatever
		// the screen width or SDK level.
		if (GLGame.g_DeviceWidth > 1000 && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && !android.os.Build.MODEL.equals("Galaxy Nexus") || (android.os.Build.PRODUCT.equals("htc_flyer")) || (Build.MODEL.equals("Kindle Fire"))) {
			this.url = this.url + "&width=640";
		}
		
		this.thread.server.webView.loadUrl(this.url);
	}
}
