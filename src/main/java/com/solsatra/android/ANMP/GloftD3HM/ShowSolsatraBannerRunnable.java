/*
 * Makes the server's web-view banner visible when GL2JNILib.CanShow() returns 1. Before that, on
 * 1280-wide screens, it places the shared ad layout 100 pixels right of adX. For any other CanShow
 * result, only the log lines run.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

final class ShowSolsatraBannerRunnable implements Runnable {

	private AdServer.ShowBannerThread thread;
	
	ShowSolsatraBannerRunnable(AdServer.ShowBannerThread aThread) {
		this.thread = aThread;
	}
	
	@Override
	public final void run() {
		Log.i("JDOE", "---------JDOE--------------------ShowSolsatraBanner ");

		if (GL2JNILib.CanShow() == 1) {
			if (GL2JNILib.screenWidth == 1280) {
				GL2JNILib.adLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(GL2JNILib.adWidth, GL2JNILib.adHeight,
						GL2JNILib.adX + 100, GL2JNILib.adY));
			}
			this.thread.server.webView.setVisibility(View.VISIBLE);
		}
		Log.i("JDOE", "---------JDOE--------------------END ShowSolsatraBanner ");
	}
}
