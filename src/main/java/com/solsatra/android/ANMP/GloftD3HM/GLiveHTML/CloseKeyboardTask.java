/*
 * Undoes OpenKeyboardTask on the UI thread, posted by SoftKeyboard.hide. The input method is
 * hidden using the field's window token before the panel is detached, while the field is still
 * attached to a window.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.view.inputmethod.InputMethodManager;

// Closes the input method and takes the soft keyboard's panel off the page.
final class CloseKeyboardTask implements Runnable {
	final SoftKeyboard keyboard;

	CloseKeyboardTask(SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void run() {
		((InputMethodManager) this.keyboard.context.getSystemService("input_method"))
				.hideSoftInputFromWindow(this.keyboard.inputField.getWindowToken(), 0);
		this.keyboard.keyboardHost.removeView(this.keyboard.container);
	}
}
