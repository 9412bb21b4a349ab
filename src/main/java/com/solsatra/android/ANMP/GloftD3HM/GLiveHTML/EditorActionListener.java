/*
 * Sends the text only for the IME done action or an enter key-down. It then returns true so the
 * field does no default handling; every other action returns false.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// The soft keyboard's field: the done action (its IME option) or enter does what the done button does.
final class EditorActionListener implements TextView.OnEditorActionListener {
	final SoftKeyboard keyboard;
	final GLLiveActivity activity;

	EditorActionListener(SoftKeyboard keyboard, GLLiveActivity activity) {
		this.keyboard = keyboard;
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is checked for null because IME actions can arrive without a key event. Matching
		// only ACTION_DOWN keeps the enter key's up event from sending the text a second time.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			DoneClickListener.sendText(this.keyboard, this.activity);
			return true;
		}

		return false;
	}
}
