/*
 * Answers the HTTPS host name check by passing the host name and SSL session to the platform's
 * default HostnameVerifier and returning its verdict unchanged.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
	private HTTP http;

	PlatformHostnameVerifier(HTTP http) {
		this.http = http;
	}

	public final boolean verify(String hostname, SSLSession session) {
		// Delegate to the platform's standard host name check
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
