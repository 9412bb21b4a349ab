/*
 * Looks up txDownloading on every run because the screen may have changed since posting; on a
 * screen without that view, the text is dropped.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.R;

// Writes the download's progress text on the current screen.
final class ProgressTextTask implements Runnable {
	private GameInstaller installer;
	private String text;

	ProgressTextTask(GameInstaller installer, String text) {
		this.installer = installer;
		this.text = text;
	}

	public final void run() {
		TextView view = (TextView) installer.findViewById(R.id.txDownloading);
		if (view != null) {
			view.setText(text);
		}
	}
}
