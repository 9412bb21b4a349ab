/*
 * Carries the three arguments of the page's ShowKeyboard call to the UI thread. There it passes
 * them, in the same order (old text, field type, hint), to the activity's SoftKeyboard.show.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

// The page's ShowKeyboard on the UI thread: opens the portal's soft keyboard for the page's field.
final class ShowKeyboardTask implements Runnable {
	final GLiveJavascriptInterface page;
	final String oldValue;
	final String type;
	final String placeHolder;

	ShowKeyboardTask(GLiveJavascriptInterface page, String oldValue, String type, String placeHolder) {
		this.page = page;
		this.oldValue = oldValue;
		this.type = type;
		this.placeHolder = placeHolder;
	}

	@Override
	public final void run() {
		this.page.activity.softKeyboard.show(this.oldValue, this.type, this.placeHolder);
	}
}
