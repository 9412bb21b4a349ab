/*
 * Prefixes are matched case-sensitively in the order shown. A handled link returns true, so the
 * WebView itself never loads it.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The splash page's links: market and YouTube links and "package:<name>" open through the
 * activity, "close:" closes the splash; any other link loads in the page.
 */
final class SplashWebViewClient extends WebViewClient {
	private SplashScreenActivity activity;

	SplashWebViewClient(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("market://")) {
			this.activity.openMarket(url);
		} else if (url.startsWith("vnd.youtube:")) {
			this.activity.openYoutube(url);
		} else if (url.startsWith("package:")) {
			// Only the text after the prefix is passed on: "package:a.b" launches "a.b".
			this.activity.launchPackage(url.substring("package:".length()));
		} else if (url.startsWith("close:")) {
			this.activity.finishSplash();
		} else {
			// false lets the WebView load the link in place.
			return false;
		}
		return true;
	}
}
