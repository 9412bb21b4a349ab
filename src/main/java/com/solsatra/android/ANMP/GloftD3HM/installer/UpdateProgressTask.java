/*
 * Finds the bar again on every run because the screen may have changed.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.widget.ProgressBar;

import com.solsatra.android.ANMP.GloftD3HM.R;

// Moves the progress bar of the current screen: kilobytes while downloading, files while verifying.
final class UpdateProgressTask implements Runnable {
	private GameInstaller installer;

	UpdateProgressTask(GameInstaller installer) {
		this.installer = installer;
	}

	public final void run() {
		ProgressBar bar = (ProgressBar) installer.findViewById(R.id.ProgressBar01);
		if (bar == null) {
			return;
		}
		if (installer.state == 20) {
			bar.setMax(installer.fileList == null ? 0 : installer.fileList.size());
			bar.setProgress(installer.downloadedKb);
		} else {
			// The max is in kilobytes plus one, so it is never zero: a totalSize of 5,000,000
			// bytes gives 4,882 + 1 = 4,883. The progress adds the kilobytes that need no
			// download, so an unrequiredSize of 1,048,576 gives 1,024 + downloadedKb.
			bar.setMax((int) (installer.totalSize / 1024L + 1L));
			bar.setProgress((int) (installer.unrequiredSize / 1024L) + installer.downloadedKb);
		}
	}
}
