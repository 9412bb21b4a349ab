/*
 * Stand-in for the native engine's push part: C2DMAndroidUtils.nativeInit, which the engine
 * implements. It does nothing but record the call, so a test can see what reached the engine.
 */
package engine;

import com.solsatra.android.ANMP.GloftD3HM.PushNotification.C2DMAndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(C2DMAndroidUtils.class)
public class ShadowC2DMAndroidUtils
{
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void nativeInit()
    {
        calls.add("nativeInit");
    }

    @Resetter
    public static void reset()
    {
        calls.clear();
    }
}
