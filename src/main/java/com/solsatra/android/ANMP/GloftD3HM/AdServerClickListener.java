/*
 * Click handler that tells the activity's ad server to load offerwall offers, using only the
 * activity reference given at construction.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.view.View;

final class AdServerClickListener implements View.OnClickListener {
    private AdServerActivity activity;

    AdServerClickListener(AdServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.server.loadOfferwallOffers();
    }
}
