/*
 * Shares one progress dialog with the activity through its progressDialog field, where null means
 * none. A redirect that starts a second page therefore reuses the open dialog, and the finish that
 * follows dismisses it. The dialog text is picked by the static language index.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The IGP page's client: shows the loading text while a page loads, keeps webCanGoBack for the back
 * key, and opens market and YouTube links through the activity.
 */
final class AdWebViewClient extends WebViewClient {

	private IGPFreemiumActivity activity;

	AdWebViewClient(IGPFreemiumActivity anActivity) {
		this.activity = anActivity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (this.activity.progressDialog == null) {
			this.activity.progressDialog = ProgressDialog.show(this.activity, null,
					this.activity.getString(IGPFreemiumActivity.loadingTextIds[IGPFreemiumActivity.language]), true, true);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// Recorded before the dialog check, so the back-key state follows every finished page.
		IGPFreemiumActivity.webCanGoBack = view.canGoBack();
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
			this.activity.progressDialog = null;
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("market://")) {
			this.activity.openMarketLink(url);
			return true;
		}
		if (url.startsWith("vnd.youtube:")) {
			this.activity.openYoutubeLink(url);
			return true;
		}
		// Any other link loads inside this WebView.
		return false;
	}
}
