/*
 * Contract for picking an EGL configuration for a given display through the EGL10 API, returning
 * the chosen config.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EGLConfigChooser {
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
