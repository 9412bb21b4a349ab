/*
 * Stand-in for the native engine behind GL2JNILib's native methods that the Java code calls:
 * each call is recorded in Engine; answers are Engine's neutral settings.
 */
package engine;

import android.view.ViewParent;

import com.solsatra.android.ANMP.GloftD3HM.GL2JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib
{
    @Implementation protected static void init() { Engine.record("init"); }
    @Implementation protected static boolean isNativeLoaded() { return Engine.nativeLoaded; }
    @Implementation protected static void destroy() { Engine.record("destroy"); }
    @Implementation protected static void initGL() { Engine.record("initGL"); }
    @Implementation protected static void resize(int w, int h) { Engine.record("resize", w, h); }
    @Implementation protected static void step() { Engine.record("step"); }
    @Implementation protected static void stateChanged(boolean focus) { Engine.record("stateChanged", focus); }
    @Implementation protected static void keyEvent(int key, boolean isPress) { Engine.record("keyEvent", key, isPress); }
    @Implementation protected static void touchEvent(int id, int x, int y, int type) { Engine.record("touchEvent", id, x, y, type); }
    @Implementation protected static void accelerometerEvent(float x, float y, float z) { Engine.record("accelerometerEvent", x, y, z); }
    @Implementation protected static boolean processTouchpadAsPointer(int id, ViewParent parent, boolean isHover) { Engine.record("processTouchpadAsPointer", id, isHover); return true; }
    @Implementation protected static void suspendGame() { Engine.record("suspendGame"); }
    @Implementation protected static void resumeGame() { Engine.record("resumeGame"); }
    @Implementation protected static void suspendVox() { Engine.record("suspendVox"); }
    @Implementation protected static void resumeVox() { Engine.record("resumeVox"); }
    @Implementation protected static int getNumExtraContext() { return Engine.extraContexts; }
    @Implementation protected static void setPaths(String sdcard, String home, String tmp) { Engine.record("setPaths", sdcard, home, tmp); }
    @Implementation protected static void getViewSettings() { Engine.record("getViewSettings"); }
    @Implementation protected static int CanShow() { return Engine.canShow; }
    @Implementation protected static int nativeBeamGetCurrentMenu() { return Engine.currentMenu; }
    @Implementation protected static void nativeBeamMoveUserToMultiPlayerMenu(int menu) { Engine.record("nativeBeamMoveUserToMultiPlayerMenu", menu); }
}
