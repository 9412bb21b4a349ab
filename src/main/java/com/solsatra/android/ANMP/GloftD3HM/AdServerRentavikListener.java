package com.solsatra.android.ANMP.GloftD3HM;

/**
 * Rentavik callbacks update server.rentavikInterstitialReady and interrupt server.bannerThread only
 * while server.rentavikBusy is set, so the thread can react to the new state.
 */
final class AdServerRentavikListener implements com.rentavik.lib.ui.BannerListener {

    private AdServer server;
    
    AdServerRentavikListener(AdServer aServer) {
        this.server = aServer;
    }
    
    @Override
    public final void onLoadFailed() {
        // Clears readiness; onLoadFailed(int) and onLoadFailed(String) take the same path.
        this.server.rentavikInterstitialReady = false;
        
        if(this.server.rentavikBusy) {
            try {
                // Any exception here, including one from a null bannerThread, is ignored.
                this.server.bannerThread.interrupt();
            } catch (Exception e) {

            }    
        }
    }

    @Override
    public final void onLoadFailed(int code) {
        this.server.rentavikInterstitialReady = false;
        
        if(this.server.rentavikBusy) {
            try {
                this.server.bannerThread.interrupt();
            } catch (Exception e) {

            }    
        }
    }

    @Override
    public final void onLoadFailed(String message) {
        this.server.rentavikInterstitialReady = false;
        
        if(this.server.rentavikBusy) {
            try {
                this.server.bannerThread.interrupt();
            } catch (Exception e) {

            }    
        }
    }

    @Override
    public final void onLoadFinished(String url, boolean failed) {
        // Readiness is set only when failed is false; when failed is true nothing changes and the
        // thread is not woken.
        if(!failed) {
            this.server.rentavikInterstitialReady = true;
            
            if(this.server.rentavikBusy) {
                try {
                    this.server.bannerThread.interrupt();
                } catch (Exception e){
                       
                }
            }    
        }
    }

    @Override
    public final void b() {
    }

    @Override
    public final void b(String url) {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void c(String url) {
    }

    @Override
    public final void onBannerShown(String url) {
        this.server.rentavikInterstitialReady = true;
        
        if(this.server.rentavikBusy) {
            try {
                this.server.bannerThread.interrupt();
            } catch(Exception e) {
                
            }
        }
    }

    @Override
    public final void e(String url) {
    }

    @Override
    public final void f(String url) {
    }
}
