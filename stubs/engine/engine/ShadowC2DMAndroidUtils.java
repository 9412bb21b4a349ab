/*
 * Stand-in for the native engine's push part: C2DMAndroidUtils.nativeInit, which the engine
 * implements. It does nothing but record the call in Engine, so a test can see what reached the
 * engine.
 */
package engine;

import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(C2DMAndroidUtils.class)
public class ShadowC2DMAndroidUtils
{
    @Implementation
    protected static void nativeInit()
    {
        Engine.record("nativeInit");
    }
}
