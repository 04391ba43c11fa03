/*
 * X509 trust manager whose client and server checks both go to the platform's default manager,
 * which defaultTrustManager looks up afresh on each check. Any lookup failure becomes a
 * CertificateException, so the check throws instead of returning normally. getAcceptedIssuers
 * answers an empty array rather than the default manager's list.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that defers to the platform's default trust store
 *
 */

final class PlatformTrustManager implements X509TrustManager {
	@Override
	public final void checkClientTrusted(X509Certificate[] chain,
			String authType) throws CertificateException {
		// Client chains are judged by the same default manager as server chains.
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain,
			String authType) throws CertificateException {
		// Every check is delegated, so an untrusted chain throws just as it would with the
		// platform default.
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// The empty array is independent of the default manager and has no effect on the result of
		// the two check methods.
		return new X509Certificate[0];
	}

	/**
	 * Returns the platform's default X509 trust manager
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default CA store; a fresh manager
			// is looked up on each call.
			factory.init((KeyStore) null);
			// The first X509TrustManager the factory returns is used; any later ones are ignored.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Wraps NoSuchAlgorithmException or KeyStoreException in the one checked type the
			// check methods are declared to throw.
			throw new CertificateException(e);
		}
		// No X509 manager, or a setup failure, surfaces as CertificateException, which fails the
		// handshake.
		throw new CertificateException("No default X509TrustManager");
	}
}
