/*
 * Provides static helpers for a WebView that decide whether to proceed past SSL errors using extra
 * certificates bundled as app assets, plus a shared WebView settings setup. Callers either load
 * certificates into a list with loadCertsFromAssets or build trust manager factories, then pass
 * that list to the matching handleSslError method from their error callback. Both handlers proceed
 * only when the error is nothing but an untrusted-chain error and the server certificate checks
 * out against a bundled certificate. In every other case they cancel.
 */
package com.galmebex.lib.hybridad.util.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galmebex.lib.hybridad.util.BrowserUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {
	
	/**
	 * Reads the asset named by hostname as a run of concatenated X.509 certificates, parsing until
	 * the buffered stream reports no bytes left. Certificates are appended to the caller's list,
	 * so any parsed before an error stay in it.
	 */
	public static void loadCertsFromAssets(Context context, String hostname, List<Certificate> certList) {
		try {
			InputStream in = context.getAssets().open(hostname);
			final BufferedInputStream bin = new BufferedInputStream(in);
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			while (bin.available() > 0) {
				final Certificate cert = cf.generateCertificate(bin);
				certList.add(cert);
			}
		} catch (final CertificateException | IOException e) {
			BrowserUtils.logError("composeExtraCertList(): e = " + e);
		}
	}

	/**
	 * Builds one factory per asset name, in the given order. A null varargs array gives an empty
	 * list.
	 */
	public static List<TrustManagerFactory> createTrustManagerFactories(Context context, String... certs) {
		final List<TrustManagerFactory> tmfList = new ArrayList<>();
		if (certs != null) {
			for (String cert: certs) {
				final TrustManagerFactory tmf = createTrustManagerFactory(context, cert);
				tmfList.add(tmf);
			}
		}
		return tmfList;
	}

	public static void handleSslErrorWithCerts(SslErrorHandler handler, SslError sslError, List<Certificate> certList) {
		// The server certificate is extracted only when untrusted is the sole error. Any other
		// flag, or a certificate that cannot be extracted, leads straight to cancel.
		final Certificate cert = hasOnlyUntrustedError(sslError) ? getSslErrorCertificate(sslError) : null;
		if (cert != null) {
			for (Certificate certInList: certList) {
				// A match means the server certificate's signature verifies with that entry's
				// public key, which holds when the entry is its issuer. With an empty list the
				// loop does nothing and the load is cancelled.
				if (verifyCertificate(cert, certInList)) {
					handler.proceed();
					return;
				}
			}
		}
		handler.cancel();
	}
	
	public static void handleSslErrorWithTrustManagers(SslErrorHandler handler, SslError sslError, List<TrustManagerFactory> tmfList) {
		if (tmfList != null && hasOnlyUntrustedError(sslError)) {
			final SslCertificate sslCert = sslError.getCertificate();
			for (TrustManagerFactory tmf: tmfList) {
				try {
					// SslCertificate does not expose its X509Certificate here, so it is read from
					// the private field mX509Certificate by reflection. If the field is missing or
					// cannot be read, the error is logged and the next factory is tried.
					final Field tempX509Field = sslCert.getClass().getDeclaredField("mX509Certificate");
					tempX509Field.setAccessible(true);
					final X509Certificate tempX509Cert = (X509Certificate) tempX509Field.get(sslCert);
					final X509Certificate[] x509Certs = new X509Certificate[1];
					x509Certs[0] = tempX509Cert;
					for (TrustManager m: tmf.getTrustManagers()) {
						if (m instanceof X509TrustManager) {
							final X509TrustManager x509Tm = (X509TrustManager) m;
							try {
								// The first X509TrustManager that accepts the one-certificate
								// chain lets the load proceed. A rejection is logged and the
								// search continues through the remaining managers and factories.
								x509Tm.checkServerTrusted(x509Certs, "generic");
								handler.proceed();
								return;
							} catch (CertificateException e1) {
								BrowserUtils.logError("onReceivedSslErrorWithTrustManaFactList(): e1 = " + e1);
							}
						}
					}
				} catch (NoSuchFieldException e2) {
					BrowserUtils.logError("onReceivedSslErrorWithTrustManaFactList(): e2 = " + e2);
				} catch (IllegalAccessException e3) {
					BrowserUtils.logError("onReceivedSslErrorWithTrustManaFactList(): e3 = " + e3);
				}
			}
		}
		handler.cancel();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void configureWebView(WebView wv, boolean usePreferredConfig) {
		final WebSettings s = wv.getSettings();
		s.setJavaScriptEnabled(true);
		s.setBuiltInZoomControls(true);
		s.setSupportZoom(true);
		// Wide viewport together with overview mode zooms the page out so its layout width fits
		// the screen.
		if (usePreferredConfig) {
			s.setUseWideViewPort(true);
			s.setLoadWithOverviewMode(true);
		}
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setDomStorageEnabled(true);
		// setMixedContentMode exists only from Lollipop on. Compatibility mode lets some insecure
		// subresources load on secure pages.
		if (BrowserUtils.isLollipopOrLater()) {
			s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}
	
	// ====== PRIVATE METHOD ======

	private static boolean hasOnlyUntrustedError(SslError sslError) {
		// True when none of these five flags is set, which leaves SSL_UNTRUSTED as the only error
		// the handlers will accept.
		return !sslError.hasError(SslError.SSL_IDMISMATCH)
				&& !sslError.hasError(SslError.SSL_EXPIRED)
				&& !sslError.hasError(SslError.SSL_NOTYETVALID)
				&& !sslError.hasError(SslError.SSL_DATE_INVALID)
				&& !sslError.hasError(SslError.SSL_INVALID);
	}
	
	private static TrustManagerFactory createTrustManagerFactory(Context context, String cert) {
		try {
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			final InputStream in = new BufferedInputStream(context.getResources().getAssets().open(cert));
			final Certificate ca;
			try {
				ca = cf.generateCertificate(in);
			} finally {
				in.close();
			}
			final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null values creates an empty keystore, which has to happen before an
			// entry can be added. The single asset certificate becomes the only trust anchor of
			// the factory.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("cert", ca);
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			return tmf;
		} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
			BrowserUtils.logError("prvCreateExtraTrustManagerFactory(): e =" + e);
			// On any parse, keystore or IO failure, the error is logged and null is returned
			// instead of a factory.
			return null;
		}
	}

	private static Certificate getSslErrorCertificate(SslError sslError) {
		final SslCertificate sslCert = sslError.getCertificate();
		// The certificate's saved-state Bundle carries its encoded bytes under "x509-certificate".
		// When that entry is absent, the method returns null.
		final Bundle bundle = SslCertificate.saveState(sslCert);
		final byte[] bytes = bundle.getByteArray("x509-certificate");
		if (bytes == null) {
			return null;
		}
		try {
			final CertificateFactory certFact = CertificateFactory.getInstance("X.509");
			final InputStream in = new ByteArrayInputStream(bytes);
			return certFact.generateCertificate(in);
		} catch (CertificateException e) {
			BrowserUtils.logError("prvGetSslErrorCertificate(): e = " + e);
			return null;
		}
	}

	private static boolean verifyCertificate(Certificate cert, Certificate certInList) {
		try {
			// verify throws if the signature does not match that public key. The exception is
			// logged and the result is false rather than an error.
			cert.verify(certInList.getPublicKey());
			return true;
		} catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
			BrowserUtils.logError("prvVerify(): e = " + e);
			return false;
		}
	}

}
