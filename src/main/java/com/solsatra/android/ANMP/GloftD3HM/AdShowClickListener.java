/*
 * Click handler, the counterpart of AdHideClickListener, that asks the activity's ad server to
 * show its banner inside the activity's container.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.view.View;

final class AdShowClickListener implements View.OnClickListener {
    private AdServerActivity activity;

    AdShowClickListener(AdServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.server.showBanner(this.activity.container);
    }
}
