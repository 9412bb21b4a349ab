/*
 * Button handler that asks the activity's ad server to hide its banner inside the activity's
 * container view when clicked.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.view.View;

final class AdHideClickListener implements View.OnClickListener {
    private AdServerActivity activity;

    AdHideClickListener(AdServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.server.hideBanner(this.activity.container);
    }
}
