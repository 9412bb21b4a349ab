package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.view.KeyEvent;
import android.widget.TextView;

// The soft keyboard's field: the done action (its IME option 6) or enter does what the done button does.
final class EditorActionListener implements TextView.OnEditorActionListener {
	final SoftKeyboard keyboard;
	final GLLiveActivity activity;

	EditorActionListener(SoftKeyboard keyboard, GLLiveActivity activity) {
		this.keyboard = keyboard;
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == 6 || (event != null && event.getKeyCode() == 66 && event.getAction() == 0)) {
			DoneClickListener.sendText(this.keyboard, this.activity);
			return true;
		}

		return false;
	}
}
