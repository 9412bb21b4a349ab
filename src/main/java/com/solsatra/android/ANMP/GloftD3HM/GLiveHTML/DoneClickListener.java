/*
 * Sends the soft keyboard's text to the page by loading a javascript: URL in the web view, then
 * hides the keyboard. EditorActionListener calls the same sendText, so the enter key and the done
 * button behave identically.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.view.View;

// The soft keyboard's done button: hands the text back to the page and closes the keyboard.
final class DoneClickListener implements View.OnClickListener {
	final SoftKeyboard keyboard;
	final GLLiveActivity activity;

	DoneClickListener(SoftKeyboard keyboard, GLLiveActivity activity) {
		this.keyboard = keyboard;
		this.activity = activity;
	}

	// The page takes the text in its setKeyboardText(type, text), type as its ShowKeyboard named it.
	static void sendText(SoftKeyboard keyboard, GLLiveActivity activity) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, it's becomes it\'s, which stays a valid
		// single-quoted JavaScript string.
		String text = keyboard.inputField.getText().toString().replace("\\", "\\\\").replace("'", "\\'");

		// With no web view, as after onStop drops it, the text is discarded but the keyboard is
		// still hidden.
		if (activity.webView != null) {
			activity.webView.loadUrl("javascript:setKeyboardText('" + keyboard.inputKind + "', '" + text + "')");
		}

		keyboard.hide();
	}

	@Override
	public final void onClick(View v) {
		sendText(this.keyboard, this.activity);
	}
}
