/*
 * Offers listener that ignores the opening, failure and closing of the offers screen.
 */
package com.solsatra.android.ANMP.GloftD3HM;

final class NoOpAdListener implements com.tapjoy.OffersListener {
    
    private AdServer server;
    
    NoOpAdListener(AdServer aServer) {
        this.server = aServer;
    }
    
    @Override
    public final void onOffersOpened() {
    }

    @Override
    public final void onOffersFailed(int code) {
    }

    @Override
    public final void onOffersClosed() {
    }
}
