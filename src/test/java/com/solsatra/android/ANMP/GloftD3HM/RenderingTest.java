/*
 * Tests the EGL config choosers, EGL error draining and the renderer callbacks against FakeEgl,
 * whose answers come only from this test's fields. attribs maps each config made by config() to
 * its attribute values, errors is a queue that eglGetError drains, and extensions is what
 * eglQueryString returns. eglChooseConfig hands back every registered config in creation order,
 * whatever the spec, so the choosers' own filtering decides each outcome. All other EGL calls
 * return false or null. Engine.reset runs before each test, so the renderer test can compare the
 * recorded engine call list as a whole string.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import static org.junit.Assert.*;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Engine;

/** The config choosers and the renderer's frame callbacks; EGL itself is a fake here. */
@RunWith(RobolectricTestRunner.class)
public class RenderingTest
{
    /**
     * LinkedHashMap keeps configs in creation order, the order eglChooseConfig reports; JUnit
     * makes a new test instance per test, so configs never carry over between tests.
     */
    private final Map<EGLConfig, Map<Integer, Integer>> attribs = new LinkedHashMap<>();
    private final Deque<Integer> errors = new ArrayDeque<>();
    /**
     * Empty unless a test sets it, so the NV coverage extension is absent by default.
     */
    private String extensions = "";
    private final EGLDisplay display = new EGLDisplay() {};

    /** Configs with their attributes, a queue of pending errors and the extension string. */
    private class FakeEgl implements EGL10
    {
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value)
        {
            // A config not made by config() has no map and throws here; an attribute missing from
            // its map returns false, the way a failed query reports.
            Integer v = attribs.get(config).get(attribute);
            if (v == null)
                return false;
            value[0] = v;
            return true;
        }
        /**
         * Each call removes and returns one queued error; once the queue is empty it returns
         * EGL_SUCCESS.
         */
        public int eglGetError() { return errors.isEmpty() ? EGL10.EGL_SUCCESS : errors.poll(); }
        public String eglQueryString(EGLDisplay d, int name) { return extensions; }
        /**
         * Supports the two-call pattern: with null configs it only reports the count; otherwise it
         * copies every config into the caller's array, ignoring size and relying on the array
         * being long enough.
         */
        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] count)
        {
            EGLConfig[] all = attribs.keySet().toArray(new EGLConfig[0]);
            if (configs != null)
                System.arraycopy(all, 0, configs, 0, all.length);
            count[0] = all.length;
            return true;
        }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int which) { return null; }
        public EGLDisplay eglGetDisplay(Object id) { return null; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int engine, Object binding) { return false; }
    }

    private final EGL10 egl = new FakeEgl();

    @Before
    public void setUp()
    {
        Engine.reset();
    }

    /**
     * Each call adds one more config to what eglChooseConfig reports and returns it, with the
     * given colour, depth, stencil and NV coverage values.
     */
    private EGLConfig config(int r, int g, int b, int a, int depth, int stencil, int coverageBuffers, int coverageSamples)
    {
        EGLConfig config = new EGLConfig() {};
        Map<Integer, Integer> values = new HashMap<>();
        values.put(EGL10.EGL_RED_SIZE, r);
        values.put(EGL10.EGL_GREEN_SIZE, g);
        values.put(EGL10.EGL_BLUE_SIZE, b);
        values.put(EGL10.EGL_ALPHA_SIZE, a);
        values.put(EGL10.EGL_DEPTH_SIZE, depth);
        values.put(EGL10.EGL_STENCIL_SIZE, stencil);
        values.put(GL2JNIView.COVERAGE_BUFFERS_NV, coverageBuffers);
        values.put(GL2JNIView.COVERAGE_SAMPLES_NV, coverageSamples);
        attribs.put(config, values);
        return config;
    }

    @Test
    public void componentSizeChooserWantsExactColourAndMinimumDepthAndStencil()
    {
        EGLConfig rgba = config(8, 8, 8, 8, 24, 8, 0, 0);
        EGLConfig shallow = config(5, 6, 5, 0, 8, 0, 0, 0);
        EGLConfig deep = config(5, 6, 5, 0, 24, 8, 0, 0);
        // After the null first argument come r, g, b, a, depth and stencil. Colour 5-6-5-0 must
        // match exactly, while depth 16 and stencil 4 are minimums. So rgba fails on colour,
        // shallow fails on depth 8 and stencil 0, and deep passes.
        ComponentSizeChooser chooser = new ComponentSizeChooser(null, 5, 6, 5, 0, 16, 4);
        assertSame(deep, chooser.chooseConfig(egl, display, new EGLConfig[] {rgba, shallow, deep}));
        assertNull(chooser.chooseConfig(egl, display, new EGLConfig[] {rgba, shallow}));
    }

    @Test
    public void configChooserTakesCoverageClosestToTarget()
    {
        // With the coverage extension listed, configs with coverage values take part. The 8888
        // config and the depth-8 one don't qualify. Of the rest, the one with 1 buffer and 2
        // samples beats 2 and 4 by being nearer the target, and the config with no coverage added
        // later beats both.
        extensions = "EGL_KHR_image EGL_NV_coverage_sample";
        config(8, 8, 8, 8, 24, 8, 0, 0);
        config(5, 6, 5, 0, 8, 0, 0, 0);
        config(5, 6, 5, 0, 16, 0, 2, 4);
        EGLConfig least = config(5, 6, 5, 0, 24, 0, 1, 2);
        assertSame(least, new GL2JNIView.ConfigChooser().chooseConfig(egl, display));
        // Choosing a config also makes exactly one initGL call on the engine.
        assertEquals(1, Engine.count("initGL"));

        EGLConfig none = config(5, 6, 5, 0, 16, 0, 0, 0);
        assertSame(none, new GL2JNIView.ConfigChooser().chooseConfig(egl, display));
    }

    /**
     * With no configs registered, eglChooseConfig reports zero and the chooser throws
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void configChooserWithNoConfigFails()
    {
        new GL2JNIView.ConfigChooser().chooseConfig(egl, display);
    }

    @Test
    public void checkEglErrorDrainsEveryPendingError()
    {
        // Two nonzero codes are queued. checkEglError reads until EGL_SUCCESS, so one call empties
        // the queue and returns false because errors were seen; the next call finds none and
        // returns true.
        errors.add(0x3003);
        errors.add(0x3005);
        assertFalse(GL2JNIView.checkEglError("test", egl));
        assertTrue(errors.isEmpty());
        assertTrue(GL2JNIView.checkEglError("test", egl));
    }

    @Test
    public void rendererPassesLongSideFirstAndStepsOncePerFrameWhileRunning()
    {
        GL2JNIView.Renderer renderer = new GL2JNIView.Renderer();
        renderer.start();
        // Portrait 720x1280 reaches the engine as resize(1280, 720), the same as landscape,
        // because the longer side is always passed first; start sends stateChanged(true) before
        // either.
        renderer.resize(720, 1280);
        renderer.resize(1280, 720);
        assertEquals("[stateChanged(true), resize(1280, 720), resize(1280, 720)]", Engine.calls.toString());

        // stop steps the engine only while the static GLSurfaceView.running is true; the flag is
        // cleared at the end so it doesn't leak into other tests.
        GLSurfaceView.running = false;
        renderer.stop();
        assertEquals(0, Engine.count("step"));
        GLSurfaceView.running = true;
        renderer.stop();
        assertEquals(1, Engine.count("step"));
        GLSurfaceView.running = false;
    }
}
