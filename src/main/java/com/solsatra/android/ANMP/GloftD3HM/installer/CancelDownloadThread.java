/*
 * Runs on its own thread because cancel() is synchronized and may wait for a chunk in progress.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

// The user cancelled the download: stops the downloader, which removes its partial archive.
final class CancelDownloadThread extends Thread {
	public final void run() {
		if (GameInstaller.m_pDownloader != null) {
			GameInstaller.m_pDownloader.cancel();
		}
	}
}
