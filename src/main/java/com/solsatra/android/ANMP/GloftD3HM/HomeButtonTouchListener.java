/*
 * Touch listener for the home navigation button: a press sets its selected background, and a
 * release inside its bounds resets all three nav buttons, the tab and page counters, the web view
 * history and page, and any overlay, then refocuses the web view.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class HomeButtonTouchListener implements View.OnTouchListener {
    private GLiveMain main;

    HomeButtonTouchListener(GLiveMain main) {
        this.main = main;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to this
            // listener.
            case MotionEvent.ACTION_DOWN:
                ((ImageButton) v).setBackgroundResource(R.drawable.selected);
                return true;
            // getX and getY are view-relative, so on a 100 by 50 button a release at (120, 20)
            // fails the bounds test while (40, 20) passes.
            case MotionEvent.ACTION_UP:
                // Released outside the button: only restore its background
                if (x < 0.0f || x > ((float) v.getWidth()) || y < 0.0f || y > ((float) v.getHeight())) {
                    ((ImageButton) v).setBackgroundResource(R.drawable.unselected);
                } else {
                    GLiveMain.navButton1.setBackgroundResource(R.drawable.unselected);
                    GLiveMain.navButton2.setBackgroundResource(R.drawable.unselected);
                    GLiveMain.navButton3.setBackgroundResource(R.drawable.unselected);
                    GLiveMain.currentTab = 0;
                    GLiveMain.currentPage = 0;
                    GLiveMain.webView.clearHistory();
                    GLiveMain.webView.loadUrl(GLiveMain.homeUrl);
                    // overlayShown acts as a 0/1 flag, so both overlay views are removed once and
                    // then marked hidden.
                    if (GLiveMain.overlayShown == 1) {
                        GLiveMain.rootLayout.removeView(GLiveMain.overlayView);
                        GLiveMain.rootLayout.removeView(GLiveMain.overlayControls);
                        GLiveMain.overlayShown = 0;
                    }
                    GLiveMain.webView.requestFocus();
                }
                return true;
            // Other actions, such as moves, are left unconsumed.
            default:
                return false;
        }
    }
}
