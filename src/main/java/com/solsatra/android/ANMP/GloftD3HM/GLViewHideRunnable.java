/*
 * Runnable that has the ad server hide on the ad layout, then detaches that layout from the main
 * layout when viewReady says it is attached.
 */
package com.solsatra.android.ANMP.GloftD3HM;

final class GLViewHideRunnable implements Runnable {
    GLViewHideRunnable() {
    }

    @Override
    public final void run() {
        GL2JNILib.adServer.onHide(GL2JNILib.adLayout);
        // viewReady tracks attachment, so repeated hides remove the layout once;
        // GLViewShowRunnable sets it back.
        if (GL2JNILib.viewReady) {
            GL2JNILib.mainLayout.removeView(GL2JNILib.adLayout);
            GL2JNILib.viewReady = false;
        }
    }
}
