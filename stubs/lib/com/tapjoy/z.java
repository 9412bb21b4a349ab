/*
 * Stands in for the Tapjoy SDK's offers listener (outside client library): TJCOffersWebView calls
 * a() when it opens and b() when it closes; a(int), a failure code, it never raises.
 */
package com.tapjoy;

public interface z {
	void a();

	void a(int code);

	void b();
}
