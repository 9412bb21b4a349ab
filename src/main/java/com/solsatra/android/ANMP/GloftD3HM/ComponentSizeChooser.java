/*
 * Picks an EGL configuration whose red, green, blue and alpha sizes match the request exactly and
 * whose depth and stencil sizes are at least the requested ones. The constructor passes the same
 * sizes to BaseConfigChooser as an attribute list, and chooseConfig then filters the candidate
 * configs it receives.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentSizeChooser extends BaseConfigChooser {
	
	private GLSurfaceView view;
      private int redSize;
      private int greenSize;
      private int blueSize;
      private int alphaSize;
      private int depthSize;
      private int stencilSize;
      /**
       * One-slot buffer reused by every getConfigAttrib call, so concurrent calls on one chooser
       * would share it.
       */
      private int[] valueBuffer = new int[1];

      public ComponentSizeChooser(GLSurfaceView view, int redSize, int greenSize,int blueSize, int alphaSize,
          int depthSize, int stencilSize) {
    	  
          // Key/value pairs, terminated by EGL_NONE.
          super(view, new int[] {
        	  EGL10.EGL_RED_SIZE, redSize,
              EGL10.EGL_GREEN_SIZE, greenSize,
              EGL10.EGL_BLUE_SIZE, blueSize,
              EGL10.EGL_ALPHA_SIZE, alphaSize,
              EGL10.EGL_DEPTH_SIZE, depthSize,
              EGL10.EGL_STENCIL_SIZE, stencilSize,
              EGL10.EGL_NONE });
          
          this.view = view;
          this.redSize = redSize;
          this.greenSize = greenSize;
          this.blueSize = blueSize;
          this.alphaSize = alphaSize;
          this.depthSize = depthSize;
          this.stencilSize = stencilSize;
      }

      @Override
      public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
          
    	  int red;
          int green;
          int blue;
          int alpha;
          int depth;
          int stencil;
          
          // Returns the first config in array order that fits. Depth and stencil are checked
          // first, so color sizes are queried only for configs that pass. Example: a request for
          // 5/6/5/0 with depth 16 accepts a 5/6/5/0 config with depth 24 but rejects an 8/8/8/0
          // one.
          for (EGLConfig config : configs) {
              depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
              stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
              if (depth >= depthSize && stencil >= stencilSize) {
                  red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                  green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                  blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                  alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                  if (red == redSize && green == greenSize && blue == blueSize && alpha == alphaSize) {
                      return config;
                  }
              }
          }
      
          // null when nothing fits, including when the array is empty.
          return null;
      }

    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute,
            int defaultValue) {
        if(egl.eglGetConfigAttrib(display, config, attribute, valueBuffer)) {
            return valueBuffer[0];
        }
        // A failed query yields 0, not defaultValue; a 0 fails any positive depth or stencil
        // minimum and any nonzero exact color size.
        return 0;
    }
}
