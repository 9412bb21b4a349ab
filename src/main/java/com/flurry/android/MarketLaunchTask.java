/*
 * Runs a market launch for an ad loader and logs event code 8 on the loader's slot. With no URL,
 * it logs and reports an error instead.
 */
package com.flurry.android;

final class MarketLaunchTask implements Runnable {
    
    private AdLoader loader;
    private String url;
    
    MarketLaunchTask(AdLoader adLoader, String url) {
        this.loader = adLoader;
        this.url = url;
    }
    
    @Override
    public final void run() {
        if (this.url != null) {
            AdManager.launchMarket(this.loader.adManager, this.loader.context, this.url);
            this.loader.slot.addEvent(new AdEvent((byte) 8, this.loader.adManager.getElapsedTime()));
        } else {
            // The message uses the loader's own url field, not this task's url, which is null
            // here.
            String errorMsg = "Unable to launch in app market: " + this.loader.url;
            FlurryLog.warn(AdManager.TAG, errorMsg);
            this.loader.adManager.reportError(errorMsg);
        }
    }
}
