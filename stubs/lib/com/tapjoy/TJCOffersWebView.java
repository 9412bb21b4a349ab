/*
 * Stands in for the Tapjoy SDK's offers screen (outside client library): a(activity, offer,
 * listener) opens it on the offer page it is given and tells the listener (z) when it opens and
 * closes; a is true while it is open, and killOffer() closes it.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class TJCOffersWebView extends Activity {

	public static boolean a = false;

	private static z listener;
	private static TJCOffersWebView current;

	public static void a(Activity from, String offer, z aListener) {
		listener = aListener;
		from.startActivity(new Intent(from, TJCOffersWebView.class).putExtra("offer", offer));
	}

	public static void killOffer() {
		if (current != null)
			current.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView view = new WebView(this);
		view.loadDataWithBaseURL(null, getIntent().getStringExtra("offer"), "text/html", "utf-8", null);
		setContentView(view);
		a = true;
		current = this;
		listener.a();
	}

	@Override
	public void finish() {
		a = false;
		current = null;
		listener.b();
		super.finish();
	}
}
