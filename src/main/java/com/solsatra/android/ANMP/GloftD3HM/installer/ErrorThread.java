/*
 * The downloader is cancelled before the wifi lock is released, all on this thread, since cancel()
 * may wait for a chunk that is being read.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

// After a download error: stops the downloader (closing its connection and removing its partial
// archive) and lets the wifi go.
final class ErrorThread extends Thread {
	private GameInstaller installer;

	ErrorThread(GameInstaller installer) {
		this.installer = installer;
	}

	public final void run() {
		if (GameInstaller.m_pDownloader != null) {
			GameInstaller.m_pDownloader.cancel();
		}
		installer.releaseWifiLock();
	}
}
