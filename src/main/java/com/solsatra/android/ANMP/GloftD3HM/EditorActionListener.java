package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {

	private GLGame game;

	EditorActionListener(GLGame game) {
		this.game = game;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// The native result is returned unchanged, but startOpenKeyboard is cleared after every editor
		// action.
		boolean ret = this.game.nativeonEditorAction(v, actionId, event);
		Log.e("ALEX-FIX-OK", "onEditorAction of m_EditBox ");
		GLGame.startOpenKeyboard = false;
		return ret;
	}

}
