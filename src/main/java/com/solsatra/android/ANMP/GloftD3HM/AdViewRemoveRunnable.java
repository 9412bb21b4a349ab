/*
 * Runnable that takes an ad server's views down from a container: it hides the server's web view,
 * removes the banner view when the status string matches, and removes and clears adView if one is
 * set.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

final class AdViewRemoveRunnable implements Runnable {
    private AdServer server;
    private ViewGroup container;

    AdViewRemoveRunnable(AdServer adServer, ViewGroup viewGroup) {
        this.server = adServer;
        this.container = viewGroup;
    }

    @Override
    public final void run() {
        this.server.webView.setVisibility(View.GONE);
        try {
            // Any exception here, including one from a null adStatus, is ignored so the adView
            // removal below still runs.
            if (this.server.adStatus.equals("RENTAVIK")) {
                this.container.removeView(this.server.bannerRentavikView);
            }
        } catch (Exception e) {
        }
        if (this.server.adView != null) {
            try {
                this.container.removeView(this.server.adView);
                // Cleared only after a successful removal, so a failed removal leaves the
                // reference set and logs instead.
                this.server.adView = null;
            } catch (Exception e2) {
                Log.i("TTVD", "tapjoyAdViewtapjoyAdView EEEEEXXXXXXCCCCEEEEEEEEPPPPPPPTTTTTTTIIIIIIONNNNNNNN");
            }
        }
    }
}
