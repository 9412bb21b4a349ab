/*
 * Edit text that, on a private IME command ending in hideSoftInputView, hides the native keyboard
 * and clears GLGame.startOpenKeyboard, then passes the command on as usual.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

final class KeyboardEditText extends EditText {

	private GLGame game;

	KeyboardEditText(GLGame game, Context context) {
		super(context);
		this.game = game;
	}

	@Override
	public final boolean onPrivateIMECommand(String action, Bundle data) {

		if (action.endsWith("hideSoftInputView")) {
			Log.e("ALEX-FIX-OK", "onPrivateIMECommand of m_EditBox ");
			this.game.nativeHideKeyboard();
			GLGame.startOpenKeyboard = false;
		}

		return super.onPrivateIMECommand(action, data);
	}

}
