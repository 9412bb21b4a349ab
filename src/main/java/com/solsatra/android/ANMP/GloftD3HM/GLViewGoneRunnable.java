package com.solsatra.android.ANMP.GloftD3HM;

/**
 * GONE also frees the layout space, unlike INVISIBLE.
 */
final class GLViewGoneRunnable implements Runnable {
    GLViewGoneRunnable() {
    }

    @Override
    public final void run() {
        GL2JNILib.staticLogo.setVisibility(8);
        GL2JNILib.staticLogo.invalidate();
    }
}
