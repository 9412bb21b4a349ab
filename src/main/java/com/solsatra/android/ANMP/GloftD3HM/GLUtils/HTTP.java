/*
 * Callers start a request with sendByGet and poll inProgress, then read response or errorCode. The
 * background thread opens the connection with ten-second timeouts, reads the body on status 200
 * and clears inProgress last.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

// One GET request on its own thread. When it is no longer in progress, response holds the answer's
// text (null after an error) and errorCode is 0, or the HTTP status, or -1 when no answer came.
public class HTTP {
	public volatile String response = null;
	volatile boolean inProgress = false;
	volatile int errorCode = 0;

	public void sendByGet(final String url) {
		// Reset before the thread starts so a poller never sees the previous request's result.
		response = null;
		errorCode = 0;
		inProgress = true;
		new Thread() {
			public void run() {
				try {
					HttpURLConnection connection = open(url);
					int status = connection.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						response = SUtils.readStream(connection.getInputStream()).trim();
					} else {
						errorCode = status;
					}
					connection.disconnect();
				} catch (Exception e) {
					errorCode = -1;
				}
				// Cleared after response or errorCode is written; since all three are volatile, a
				// poller that sees false also sees the result.
				inProgress = false;
			}
		}.start();
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection instanceof HttpsURLConnection) {
			SSLContext ssl = SSLContext.getInstance("TLS");
			// HTTPS connections get a TLS context with ServerTrustManager and
			// PlatformHostnameVerifier in place of the defaults.
			ssl.init(null, new TrustManager[] { new ServerTrustManager(this) }, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier(new PlatformHostnameVerifier(this));
		}
		// A timeout throws, which the request thread turns into errorCode -1.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection;
	}
}
