package com.solsatra.android.ANMP.GloftD3HM;

import android.view.View;

/**
 * Passes the activity's container to the server's showBanner call on each click.
 */
final class AdShowClickListener implements View.OnClickListener {
    private AdServerActivity activity;

    AdShowClickListener(AdServerActivity adServerActivity) {
        this.activity = adServerActivity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.server.showBanner(this.activity.container);
    }
}
