/*
 * Same rule as the install-game dialog's listener: returns true, consuming the key, only for
 * KEYCODE_SEARCH, and false for every other key.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.DialogInterface;
import android.view.KeyEvent;

// The exit dialog's keys: SEARCH, which would close it unanswered, is swallowed.
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	final GLLiveActivity activity;

	DialogKeyListener(GLLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
