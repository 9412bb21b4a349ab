/*
 * Click handler that shows a short waiting toast, then starts a new background thread running
 * DelayedUiRunnable, passing itself so that runnable can reach the activity.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.view.View;
import android.widget.Toast;

final class AdRequestClickListener implements View.OnClickListener {
    final AdServerActivity activity;

    AdRequestClickListener(AdServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Toast.makeText(this.activity, "Request sent. Waiting for reply...", Toast.LENGTH_SHORT).show();
        new Thread(new DelayedUiRunnable(this)).start();
    }
}
