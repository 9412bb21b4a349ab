/*
 * Stands in for the Tapjoy SDK's offers screen (outside client library): showOffers(activity,
 * offer, listener) opens it on the offer page it is given and tells the listener (OffersListener)
 * when it opens and closes; isActive is true while it is open, and killOffer() closes it.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class TJCOffersWebView extends Activity {

	public static boolean isActive = false;

	private static OffersListener listener;
	private static TJCOffersWebView current;

	public static void showOffers(Activity from, String offer, OffersListener aListener) {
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
		isActive = true;
		current = this;
		listener.onOffersOpened();
	}

	@Override
	public void finish() {
		isActive = false;
		current = null;
		listener.onOffersClosed();
		super.finish();
	}
}
