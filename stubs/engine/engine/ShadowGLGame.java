/*
 * Stand-in for the native engine behind GLGame's native methods: each call is recorded in Engine;
 * answers are Engine's neutral settings (the keyboard's length limit, the character creation menu).
 */
package engine;

import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.GLGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GLGame.class)
public class ShadowGLGame extends ShadowActivity
{
    @Implementation protected void Init() { Engine.record("Init"); }
    @Implementation protected boolean nativeIsInCharacterCreationMenu() { return Engine.characterCreation; }
    @Implementation protected boolean nativeonEditorAction(TextView v, int actionId, KeyEvent event) { Engine.record("nativeonEditorAction", actionId); return true; }
    @Implementation protected void nativeHideKeyboard() { Engine.record("nativeHideKeyboard"); }
    @Implementation protected void nativeGetKeyString(String s, int mode) { Engine.record("nativeGetKeyString", s, mode); }
    @Implementation protected int nativeGetKeyboardMaximumKeyCount() { return Engine.keyboardLimit; }
    @Implementation protected void nativeHandleMessage(Message msg) { Engine.record("nativeHandleMessage", msg.what); }
    @Implementation protected void nativeRetrieveItems() { Engine.record("nativeRetrieveItems"); }
    @Implementation protected static void nativeGetUDID(String udid) { Engine.record("nativeGetUDID", udid); }
}
