/*
 * Click handler that leaves the freemium screen: it marks the game as not running, brings GLGame
 * forward, finishes this activity and detaches the shared static views from the root layout.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Intent;
import android.view.View;

final class ExitToGameClickListener implements View.OnClickListener {
    private IGPFreemiumActivity activity;

    ExitToGameClickListener(IGPFreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        IGPFreemiumActivity.gameRunning = false;
        Intent intent = new Intent(this.activity, GLGame.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing GLGame in the task and closes the activities
        // above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
        this.activity.finish();
        // These views are static fields, so they stay attached to rootLayout unless removed here,
        // even after finish.
        IGPFreemiumActivity.rootLayout.removeView(IGPFreemiumActivity.closeButton);
        IGPFreemiumActivity.rootLayout.removeView(IGPFreemiumActivity.webView);
        IGPFreemiumActivity.rootLayout.removeView(IGPFreemiumActivity.backgroundLayout);
    }
}
