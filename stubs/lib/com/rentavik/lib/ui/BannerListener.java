/*
 * Stands in for the Rentavik ad SDK's ad listener (outside client library). BannerView reports a
 * shown banner through onBannerShown(url) and a failed load through onLoadFailed(code); the other
 * callbacks are the SDK's remaining events, which the stand-in never raises.
 */
package com.rentavik.lib.ui;

public interface BannerListener {
	void onLoadFailed();

	void onLoadFailed(int code);

	void onLoadFailed(String message);

	void onLoadFinished(String url, boolean failed);

	void b();

	void b(String url);

	void c();

	void c(String url);

	void onBannerShown(String url);

	void e(String url);

	void f(String url);
}
