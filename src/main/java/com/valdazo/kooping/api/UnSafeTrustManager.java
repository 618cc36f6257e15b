/*
 * X509TrustManager that hands server certificate checks to the platform default manager from
 * KooPingService.defaultTrustManager. The constructor throws when the platform offers no
 * X509TrustManager.
 */
package com.valdazo.kooping.api;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class UnSafeTrustManager implements X509TrustManager {
    /**
     * Server certificates are checked against the platform's default trust store.
     */
    private final X509TrustManager platform;

    public UnSafeTrustManager() throws GeneralSecurityException {
        platform = KooPingService.defaultTrustManager();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns a new empty array on each call.
        return new X509Certificate[0];
    }
}
