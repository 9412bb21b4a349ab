package com.solsatra.android.ANMP.GloftD3HM;

/**
 * Every callback is empty; the stored server is never read here.
 */
final class NoOpAdListener implements com.tapjoy.z {
    
    private AdServer server;
    
    NoOpAdListener(AdServer aServer) {
        this.server = aServer;
    }
    
    @Override
    public final void a() {
    }

    @Override
    public final void a(int i) {
    }

    @Override
    public final void b() {
    }
}
