/*
 * Checks server certificate chains first against the platform's default trust managers and then
 * against pinned values. The constructor decodes each Base64 string into an X.509 certificate. It
 * keeps the public key encoding for entries in pins and the whole encoding for entries in certs.
 * checkServerTrusted accepts a chain only when its leaf matches one of these kept values.
 */
package com.tapsdk.tapad;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PublicKeyPinningTrustManager implements X509TrustManager {
    /**
     * Raw lists of byte arrays, cast back to ArrayList<byte[]> where the pins are compared.
     */
    public final ArrayList pinnedKeys;
    public final ArrayList pinnedCerts;

    public PublicKeyPinningTrustManager(List<String> pins, List<String> certs) throws CertificateException {
        // At least one of the two lists must have an entry; null and empty are treated alike.
        if ((pins == null || pins.size() == 0) && (certs == null || certs.size() == 0)) {
            throw new IllegalArgumentException("You must specify non-empty keys list or certs list");
        }
        pinnedKeys = new ArrayList();
        if (pins != null) {
            for (String encodedKey : pins) {
                // Entries in pins are whole Base64 certificates, not key hashes, and only the
                // public key's encoding is kept. Invalid Base64 throws IllegalArgumentException,
                // and an invalid certificate throws CertificateException.
                pinnedKeys.add(CertificateFactory
                        .getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(Base64.decode(encodedKey, Base64.DEFAULT)))
                        .getPublicKey().getEncoded());
            }
        }
        pinnedCerts = new ArrayList();
        if (certs != null) {
            for (String encodedKey : certs) {
                pinnedCerts.add(CertificateFactory
                        .getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(Base64.decode(encodedKey, Base64.DEFAULT)))
                        .getEncoded());
            }
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException("PublicKeyManager: X509Certificate array is null");
        }
        if (chain.length <= 0) {
            throw new IllegalArgumentException("PublicKeyManager: X509Certificate is empty");
        }
        // This is only a substring check: an auth type such as ECDHE_RSA passes and ECDHE_ECDSA
        // fails.
        if (authType == null || !authType.contains("RSA")) {
            throw new CertificateException("PublicKeyManager: AuthType is not RSA");
        }

        // 系统判断
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default CA store. Any rejection
            // or error is rethrown as CertificateException, so pin matching runs only after every
            // default manager accepts the chain.
            tmf.init((KeyStore) null);
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }

        // Only the leaf certificate is compared, by exact byte equality. It is checked first
        // against pinned keys and then against pinned certificates.
        byte[] encodedPublicKey = chain[0].getPublicKey().getEncoded();
        byte[] encodedCert = chain[0].getEncoded();

        // pin it!
        for (byte[] pin : (ArrayList<byte[]>) pinnedKeys) {
            if (Arrays.equals(pin, encodedPublicKey)) {
                return;
            }
        }

        for (byte[] pin : (ArrayList<byte[]>) pinnedCerts) {
            if (Arrays.equals(pin, encodedCert)) {
                return;
            }
        }

        throw new CertificateException("Public keys didn't pass checks");
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
