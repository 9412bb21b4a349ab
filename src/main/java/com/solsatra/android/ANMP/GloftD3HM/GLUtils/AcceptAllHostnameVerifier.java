package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
	private HTTP http;

	AcceptAllHostnameVerifier(HTTP paramHTTP) {
		this.http = paramHTTP;
	}

	public final boolean verify(String paramString, SSLSession paramSSLSession) {
		// Delegate to the platform's standard host name check
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
	}
}
