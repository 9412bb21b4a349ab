/*
 * Trust manager for the HTTPS connections. Server chains are checked by delegating to the
 * platform's default X509 trust manager, which is looked up again from the system trust store on
 * every check.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class ServerTrustManager implements X509TrustManager {
	private HTTP http;

	ServerTrustManager(HTTP http) {
		this.http = http;
	}

	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Validate the server chain against the system's trusted certificates
		getDefaultTrustManager().checkServerTrusted(chain, authType);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/**
	 * Initialising the factory with a null KeyStore makes it use the system's installed
	 * certificate authorities, and the first X509TrustManager it returns is taken. A setup failure
	 * is rethrown as CertificateException, so checkServerTrusted reports it as a rejected chain.
	 */
	private static X509TrustManager getDefaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}
}
