/*
 * The constructor resets the shared isReached to null on the creating thread, and run() later sets
 * it to true or false, so null means not yet answered.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import java.net.HttpURLConnection;
import java.net.URL;

// Asks the data server for its headers; any answer means it is reached. Clears the previous
// answer when made, so the installer waits for this one.
final class ReachabilityChecker extends Thread {
	private GameInstaller installer;
	private String url;

	ReachabilityChecker(GameInstaller installer, String url) {
		this.installer = installer;
		this.url = url;
		GameInstaller.isReached = null;
	}

	public final void run() {
		boolean reached = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			// getResponseCode gives -1 for a reply that is not valid HTTP; any real status, even
			// 404, counts as reached.
			reached = connection.getResponseCode() > 0;
			connection.disconnect();
		} catch (Exception e) {
		}
		GameInstaller.isReached = reached;
	}
}
