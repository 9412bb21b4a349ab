package com.solsatra.android.ANMP.GloftD3HM;

import android.view.View;

/**
 * Unlike the Rentavik listener, both callbacks interrupt bannerThread unconditionally; failures are
 * ignored.
 */
final class AdViewListener implements com.tapjoy.DisplayAdListener {
    
    private AdServer server;
    
    AdViewListener(AdServer aServer) {
        this.server = aServer;
    }
    
    @Override
    public final void onDisplayAdFailed() {
        this.server.tapjoyAdReady = false;
        
        try{
            this.server.bannerThread.interrupt();
        } catch(Exception e) {
            
        }
    }

    @Override
    public final void onDisplayAdLoaded(View view) {
        this.server.tapjoyAdReady = true;
        // Kept for AddTapjoyBannerRunnable, which adds server.adView to the banner group.
        this.server.adView = view;
        
        try {
            this.server.bannerThread.interrupt();
        } catch ( Exception e ) {
            
        }
    }
}
