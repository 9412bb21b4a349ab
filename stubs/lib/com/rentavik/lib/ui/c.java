/*
 * Stands in for the Rentavik ad SDK's ad listener (outside client library). BannerView reports a
 * shown banner through d(url) and a failed load through a(code); the other callbacks are the
 * SDK's remaining events, which the stand-in never raises.
 */
package com.rentavik.lib.ui;

public interface c {
	void a();

	void a(int code);

	void a(String message);

	void a(String url, boolean failed);

	void b();

	void b(String url);

	void c();

	void c(String url);

	void d(String url);

	void e(String url);

	void f(String url);
}
