/*
 * Replaces the process-wide HttpsURLConnection defaults. disableSslVerification installs a socket
 * factory whose trust manager hands every certificate check to the platform's default X509 trust
 * manager, and a hostname verifier that calls the verifier that was the default when this class
 * was initialized. Certificate and hostname results therefore stay those of the platform.
 */
package com.teltano.loochadroid.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslVerificationUtil {
	/**
	 * Captured at class initialization, before disableSslVerification replaces the default, so the
	 * wrapper calls the earlier verifier instead of looping back into itself.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	private static void installTrustAllSsl() throws Exception {
		// Create a trust manager that validates certificate chains with the platform defaults
		TrustManager[] trustAllCerts = new TrustManager[] { new TrustAllManager() };

		// Install the trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		// Null key managers and a null SecureRandom leave those parts to SSLContext's defaults;
		// only the trust managers are supplied.
		sc.init(null, trustAllCerts, null);
		// Applies to HttpsURLConnection instances created afterwards that do not set their own
		// factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	public static void disableSslVerification() throws Exception {
		// Create host name verifier backed by the platform default
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
			}
		};

		// Install the trust manager
		installTrustAllSsl();
		// Install the host verifier
		HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
	}

	/**
	 * 使用系统默认的证书校验
	 */
	static class TrustAllManager implements TrustManager, X509TrustManager {

		private final X509TrustManager delegate;

		/**
		 * A null KeyStore makes the factory use the platform's default trusted certificates; the
		 * first X509TrustManager becomes the delegate, and KeyStoreException is thrown if there is
		 * none.
		 */
		TrustAllManager() throws GeneralSecurityException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new KeyStoreException("No X509TrustManager available");
			}
			delegate = found;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			delegate.checkServerTrusted(certs, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			delegate.checkClientTrusted(certs, authType);
		}
	}
}
