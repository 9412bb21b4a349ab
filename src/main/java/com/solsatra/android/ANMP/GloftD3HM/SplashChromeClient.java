/*
 * WebView calls onCloseWindow when the page's script closes its window, for example through
 * window.close(); that call ends the splash through finishSplash.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The page closing its window closes the splash.
 */
final class SplashChromeClient extends WebChromeClient {
	private SplashScreenActivity activity;

	SplashChromeClient(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCloseWindow(WebView window) {
		this.activity.finishSplash();
	}
}
