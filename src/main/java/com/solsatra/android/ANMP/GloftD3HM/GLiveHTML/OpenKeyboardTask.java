/*
 * Runs on the UI thread, posted by SoftKeyboard.show. It lays out and attaches the panel the first
 * time it runs, and on every run it focuses the field and asks the input method to show.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

// Puts the soft keyboard's panel over the page (the field across, the done button below it) and
// opens the input method on the field.
final class OpenKeyboardTask implements Runnable {
	final SoftKeyboard keyboard;

	OpenKeyboardTask(SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void run() {
		// A parent means the panel is already attached, so layout and addView happen only while it
		// is detached. Adding a view that already has a parent throws IllegalStateException.
		if (this.keyboard.container.getParent() == null) {
			// The id 1 is the anchor named by the done button's BELOW rule, so the two values must
			// match.
			this.keyboard.inputField.setId(1);
			this.keyboard.inputField.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			below.addRule(RelativeLayout.BELOW, 1);
			this.keyboard.doneButton.setLayoutParams(below);
			this.keyboard.keyboardHost.addView(this.keyboard.container, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// The field takes focus first because showSoftInput is aimed at the view that receives the
		// input.
		this.keyboard.inputField.requestFocus();
		((InputMethodManager) this.keyboard.context.getSystemService("input_method"))
				.showSoftInput(this.keyboard.inputField, 0);
	}
}
