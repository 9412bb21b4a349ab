/*
 * Runnable that hides GL2JNILib's static logo so it takes no layout space, and invalidates it to
 * redraw.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.view.View;

final class GLViewGoneRunnable implements Runnable {
    GLViewGoneRunnable() {
    }

    @Override
    public final void run() {
        GL2JNILib.staticLogo.setVisibility(View.GONE);
        GL2JNILib.staticLogo.invalidate();
    }
}
