package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	private HTTP http;

	TrustAllManager(HTTP paramHTTP) {
		this.http = paramHTTP;
	}

	public final void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) {
	}

	public final void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString)
			throws CertificateException {
		// Validate the server chain against the system's trusted certificates
		getDefaultTrustManager().checkServerTrusted(paramArrayOfX509Certificate, paramString);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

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
