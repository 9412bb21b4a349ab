/*
 * Stands in for the Tapjoy SDK's display ad request (outside client library):
 * loadDisplayAd(context, listener) fetches a banner page from adUrl (a setting a run points at its
 * own server) and hands the listener (DisplayAdListener) a view showing it, or calls
 * onDisplayAdFailed() when there is none.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class TJCDisplayAd {

	public static String adUrl = "http://ads.tapjoy.example/display";

	public static void loadDisplayAd(final Context context, final DisplayAdListener listener) {
		final String url = adUrl;
		new Thread() {
			@Override
			public void run() {
				String page = "";
				try (InputStream in = new URL(url).openStream()) {
					Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
					page = s.hasNext() ? s.next() : "";
				} catch (Exception e) {
				}
				final String body = page;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (body.length() == 0) {
							listener.onDisplayAdFailed();
							return;
						}
						WebView view = new WebView(context);
						view.loadDataWithBaseURL(url, body, "text/html", "utf-8", null);
						listener.onDisplayAdLoaded(view);
					}
				});
			}
		}.start();
	}
}
