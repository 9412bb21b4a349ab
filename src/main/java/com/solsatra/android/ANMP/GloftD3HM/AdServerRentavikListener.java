package com.solsatra.android.ANMP.GloftD3HM;

/**
 * Rentavik callbacks update server.rentavikInterstitialReady and interrupt server.bannerThread only
 * while server.rentavikBusy is set, so the thread can react to the new state.
 */
final class AdServerRentavikListener implements com.rentavik.lib.ui.c {

    private AdServer server;
    
    AdServerRentavikListener(AdServer aServer) {
        this.server = aServer;
    }
    
    @Override
    public final void a() {
        // Clears readiness; a(int) and a(String) take the same path.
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
    public final void a(int i) {
        this.server.rentavikInterstitialReady = false;
        
        if(this.server.rentavikBusy) {
            try {
                this.server.bannerThread.interrupt();
            } catch (Exception e) {

            }    
        }
    }

    @Override
    public final void a(String str) {
        this.server.rentavikInterstitialReady = false;
        
        if(this.server.rentavikBusy) {
            try {
                this.server.bannerThread.interrupt();
            } catch (Exception e) {

            }    
        }
    }

    @Override
    public final void a(String str, boolean z) {
        // Readiness is set only when z is false; when z is true nothing changes and the thread is
        // not woken.
        if(!z) {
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
    public final void b(String str) {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void c(String str) {
    }

    @Override
    public final void d(String str) {
        this.server.rentavikInterstitialReady = true;
        
        if(this.server.rentavikBusy) {
            try {
                this.server.bannerThread.interrupt();
            } catch(Exception e) {
                
            }
        }
    }

    @Override
    public final void e(String str) {
    }

    @Override
    public final void f(String str) {
    }
}
