/*
 * Runnable that attaches the ad layout to the main layout once, then has the ad server show on it
 * and redraws it.
 */
package com.solsatra.android.ANMP.GloftD3HM;

final class GLViewShowRunnable implements Runnable {
    GLViewShowRunnable() {
    }

    @Override
    public final void run() {
        // Skipping addView when already attached avoids adding a view that has a parent, which
        // Android rejects with an exception.
        if (!GL2JNILib.viewReady) {
            GL2JNILib.mainLayout.addView(GL2JNILib.adLayout);
            GL2JNILib.viewReady = true;
        }
        GL2JNILib.adServer.onShow(GL2JNILib.adLayout);
        GL2JNILib.adLayout.invalidate();
    }
}
