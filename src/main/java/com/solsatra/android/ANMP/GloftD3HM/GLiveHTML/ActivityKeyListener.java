/*
 * onKey returns true only for KEYCODE_SEARCH, which consumes that key. Every other key returns
 * false, so back and the rest keep the dialog's default handling.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.DialogInterface;
import android.view.KeyEvent;

// The install-game dialog's keys: SEARCH, which would close it unanswered, is swallowed.
final class ActivityKeyListener implements DialogInterface.OnKeyListener {
	final GLLiveActivity activity;

	ActivityKeyListener(GLLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
