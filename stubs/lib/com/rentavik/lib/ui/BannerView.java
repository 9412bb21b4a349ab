/*
 * Stands in for the Rentavik ad SDK's banner view (outside client library): loadBanner() fetches a
 * banner page from adUrl (a setting a run points at its own server), shows it and reports to its
 * listener (BannerListener): onBannerShown(url) when it shows a page, onLoadFailed(code) when there
 * is none.
 */
package com.rentavik.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class BannerView extends WebView {

	public static String adUrl = "http://ads.rentavik.example/banner";

	private final BannerListener listener;

	public BannerView(Context context, BannerListener aListener) {
		super(context);
		this.listener = aListener;
	}

	public void loadBanner() {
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
							listener.onLoadFailed(204);
							return;
						}
						loadDataWithBaseURL(url, body, "text/html", "utf-8", null);
						listener.onBannerShown(url);
					}
				});
			}
		}.start();
	}
}
