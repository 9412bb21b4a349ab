/*
 * Runs on the UI thread. It reuses the activity's web view, or builds one with JavaScript enabled,
 * the GLive bridge and the link client, and adds it to fill the layout. It then loads currentUrl.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.webkit.WebView;
import android.widget.RelativeLayout;

// Loads currentUrl in the portal's web view, making the web view first where there is none (at the
// start and after onStop dropped it). The page calls the game through the JavaScript interface
// "GLive"; LiveWebViewClient routes its links.
final class PageLoader implements Runnable {
	final GLLiveActivity activity;

	PageLoader(GLLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.webView == null) {
			WebView view = new WebView(this.activity);
			view.getSettings().setJavaScriptEnabled(true);
			// The bridge is attached before the first loadUrl so the page can call GLive from its
			// first script.
			view.addJavascriptInterface(new GLiveJavascriptInterface(this.activity), "GLive");
			view.setWebViewClient(new LiveWebViewClient(this.activity));
			this.activity.layout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			// Recorded only after the view is added, so later runs reuse this view instead of
			// stacking another one on the layout.
			this.activity.webView = view;
		}

		this.activity.webView.loadUrl(GLLiveActivity.currentUrl);
	}
}
