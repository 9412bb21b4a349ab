/*
 * Delegates every certificate check to the first X509 trust manager offered by a freshly
 * initialised default-algorithm TrustManagerFactory. Each check therefore follows the platform's
 * trust store as it is at that moment. A failure to build that manager also surfaces as
 * CertificateException, the only checked exception the interface allows.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every client and server check goes to the platform's default X509 trust manager; a rejected
 * chain throws CertificateException.
 */
final class PlatformTrustManager implements X509TrustManager {
	// Validates certificates against the platform's default trust store.
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore selects the platform default trust store; the factory is rebuilt on
			// every check.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// NoSuchAlgorithmException and KeyStoreException are wrapped here to fit the
			// interface's throws clause.
			throw new CertificateException(e);
		}
		// Reached when the factory yields no X509TrustManager, so the check throws and the chain
		// is refused.
		throw new CertificateException("No default X509TrustManager available");
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Always a new empty array; the issuers do not come from the default manager.
		return new X509Certificate[0];
	}
}
