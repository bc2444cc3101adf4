/*
 * X509 trust manager for TLS connections to the speaker module. A server chain is first checked
 * for the speaker's self-signed shape and otherwise goes to the platform's default trust manager;
 * client chains always go to that default. The default is looked up once in the constructor, and
 * if none is found, every check that needs it throws CertificateException.
 */
package com.zentalia.alexa.action;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the system trusts, and the speaker module's own self-signed certificate
 * (a single certificate that is in its validity period and signed by its own key).
 */
public class AmazonX509TrustManager implements X509TrustManager {

	private X509TrustManager systemTrustManager;

	public AmazonX509TrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's installed CA certificates.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					// When the factory returns several X509 managers, the last one found is kept.
					systemTrustManager = (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			systemTrustManager = null;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (systemTrustManager == null) {
			throw new CertificateException("no system trust manager");
		}
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Only a one-certificate chain whose subject equals its issuer takes this path; any other
		// chain, including null, falls through to the system check.
		if (chain != null && chain.length == 1 && chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())) {
			chain[0].checkValidity();
			try {
				chain[0].verify(chain[0].getPublicKey());
				return;
			} catch (GeneralSecurityException e) {
				throw new CertificateException("speaker certificate is not self-signed", e);
			}
		}
		if (systemTrustManager == null) {
			throw new CertificateException("no system trust manager");
		}
		systemTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return systemTrustManager == null ? new X509Certificate[0] : systemTrustManager.getAcceptedIssuers();
	}
}
