/*
 * Runnable that reports an offer request's outcome by reading offerAvailable from the ad server,
 * reached through the DelayedUiRunnable, its listener and the activity, then showing a toast.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.widget.Toast;

final class FreeCashToastRunnable implements Runnable {
    private DelayedUiRunnable requestRunnable;

    FreeCashToastRunnable(DelayedUiRunnable runnable) {
        this.requestRunnable = runnable;
    }

    @Override
    public final void run() {
        // With an offer available it toasts success and shows the offer, returning early so the
        // failure toast is skipped.
        if (this.requestRunnable.listener.activity.server.offerAvailable) {
            Toast.makeText(this.requestRunnable.listener.activity, "Success.", Toast.LENGTH_SHORT).show();
            this.requestRunnable.listener.activity.server.showOffer();
            return;
        }
        Toast.makeText(this.requestRunnable.listener.activity, "No free cash.", Toast.LENGTH_SHORT).show();
    }
}
