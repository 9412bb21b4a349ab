package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.opengles.GL;

/**
 * Interface for components that provide a GL object. The interface introduces
 * one method {@link #getGL()} that returns a {@link GL} object.
 *
 */
public interface GLProvider {

    /**
     * Return the GL object associated with this component
     * @return A {@link GL} object
     */
    GL getGL();
}
