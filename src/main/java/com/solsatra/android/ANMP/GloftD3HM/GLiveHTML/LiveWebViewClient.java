/*
 * shouldOverrideUrlLoading returns true when the activity has handled the link itself, and false
 * to let the web view load the link as usual.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// The portal page's links: YouTube links open the video, market links the store,
// "package:<name>?fail=<address>" launches that game (the address is where it can be had, offered
// when the game is not installed); every other link loads in the portal.
final class LiveWebViewClient extends WebViewClient {
	final GLLiveActivity activity;

	LiveWebViewClient(GLLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("vnd.youtube:")) {
			this.activity.openYoutube(url);
		} else if (url.startsWith("market://")) {
			this.activity.openUrl(url);
		} else if (url.startsWith("package:")) {
			// For package:a.b?fail=F, address is a.b?fail=F and fail is 3, so failUrl becomes F
			// and a.b is launched. Without ?fail=, the whole remainder is the package name and
			// failUrl is empty.
			String address = url.substring("package:".length());
			int fail = address.indexOf("?fail=");
			// failUrl is set before launchPackage, so LaunchFailListener can find it if the launch
			// fails.
			this.activity.failUrl = fail < 0 ? "" : address.substring(fail + "?fail=".length());
			this.activity.launchPackage(fail < 0 ? address : address.substring(0, fail));
		} else {
			return false;
		}
		return true;
	}
}
