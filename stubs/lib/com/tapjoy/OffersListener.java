/*
 * Stands in for the Tapjoy SDK's offers listener (outside client library): TJCOffersWebView calls
 * onOffersOpened() when it opens and onOffersClosed() when it closes; onOffersFailed(int), a
 * failure code, it never raises.
 */
package com.tapjoy;

public interface OffersListener {
	void onOffersOpened();

	void onOffersFailed(int code);

	void onOffersClosed();
}
