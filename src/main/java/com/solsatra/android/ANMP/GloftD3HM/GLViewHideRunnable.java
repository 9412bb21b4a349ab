package com.solsatra.android.ANMP.GloftD3HM;

/**
 * Notifies the controller on every run, but removes the view only while it is marked added.
 */
final class GLViewHideRunnable implements Runnable {
    GLViewHideRunnable() {
    }

    @Override
    public final void run() {
        GL2JNILib.overlayController.onHide(GL2JNILib.overlayView);
        if (GL2JNILib.overlayAdded) {
            GL2JNILib.mainLayout.removeView(GL2JNILib.overlayView);
            GL2JNILib.overlayAdded = false;
        }
    }
}
