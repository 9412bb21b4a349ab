/*
 * Reports the house banner page's outcome to ShowBannerThread. onReceivedError marks the current
 * load failed. While a loading status is set, onPageFinished turns that mark into tapjoyAdReady
 * and interrupts the thread's wait, then clears the mark. Taps on the banner leave the WebView as
 * view intents.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BannerWebViewClient extends WebViewClient {
    
    private AdServer server;
    /**
     * True between an error and the finish of the load it belongs to.
     */
    private boolean hadError;
    
    BannerWebViewClient(AdServer aServer) {
        this.hadError = false;
        this.server = aServer;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
        
        // adStatus is compared by reference, so it matches only the identical String instance,
        // such as the same literal.
        if(this.server.adStatus == "SOLSATRA_LOADING" || this.server.adStatus == "RENTAVIK_LOADING" ) {
            if(this.hadError) {
                this.server.tapjoyAdReady = false;
            } else {
                this.server.tapjoyAdReady = true;
            }    
            
            try {
                // bannerThread is null after stopBanner; the resulting exception is swallowed.
                this.server.bannerThread.interrupt();
            } catch (Exception e) {
                
            }
        }
         
        // Reset after every finished page so an error affects only the load it happened on.
        this.hadError = false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.hadError = true;
        // The view is hidden after an error only in SOLSATRA status.
        if(this.server.adStatus == "SOLSATRA") {
            view.setVisibility(View.GONE);
        }    
    }

    /**
     * Every link goes to an ACTION_VIEW intent; returning true stops the WebView from loading it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Fails when no app handles the URL; the trace is printed and the tap is still
            // consumed.
            this.server.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
