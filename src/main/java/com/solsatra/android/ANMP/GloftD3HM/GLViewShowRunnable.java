package com.solsatra.android.ANMP.GloftD3HM;

/**
 * Adds the overlay view to the main layout at most once, then notifies the controller and redraws
 * on every run.
 */
final class GLViewShowRunnable implements Runnable {
    GLViewShowRunnable() {
    }

    @Override
    public final void run() {
        // Without this guard a second addView of the same child would throw, because it already
        // has a parent.
        if (!GL2JNILib.overlayAdded) {
            GL2JNILib.mainLayout.addView(GL2JNILib.overlayView);
            GL2JNILib.overlayAdded = true;
        }
        GL2JNILib.overlayController.onShow(GL2JNILib.overlayView);
        GL2JNILib.overlayView.invalidate();
    }
}
