/*
 * Passes every message to native handling, then sets GLGame.startOpenKeyboard;
 * EditorActionListener and KeyboardEditText clear that flag when editing ends.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class GameMessageHandler extends Handler {

	private GLGame game;

	GameMessageHandler(GLGame game) {
		this.game = game;
	}

	@Override
	public final void handleMessage(Message message) {
		this.game.nativeHandleMessage(message);
		GLGame.startOpenKeyboard = true;
		Log.e("ALEX-FIX-OK", "on HandleMessage startOpenKeyboard = " + GLGame.startOpenKeyboard);
	}
}
