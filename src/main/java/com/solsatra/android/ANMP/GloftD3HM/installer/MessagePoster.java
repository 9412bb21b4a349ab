/*
 * The toast is created when the poster runs, so Toast.makeText runs on the thread that runs it; if
 * the same poster runs again, the stored toast is reused.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.widget.Toast;

// Shows a message as a toast; the given toast is reused, null makes a new one.
final class MessagePoster implements Runnable {
	private GameInstaller installer;
	private String message;
	private Toast toast;

	MessagePoster(GameInstaller installer, String message, Toast toast) {
		this.installer = installer;
		this.message = message;
		this.toast = toast;
	}

	public final void run() {
		if (toast == null) {
			toast = Toast.makeText(installer, message, Toast.LENGTH_LONG);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
}
