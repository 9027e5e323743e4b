/*
 * Exercises the SDK's crypto helpers under Robolectric, so android.util.Base64 works on the JVM.
 * AesCipher is round-tripped through both of its encrypt overloads and must reject a wrong key.
 * SignedRequestCodec is checked by taking its Base64 output apart field by field and by switching
 * its session. PublicKeyPinningTrustManager runs against a temporary PKCS12 trust store installed
 * through JVM-wide system properties, which are restored afterwards, and is then handed to OkHttp.
 * TextFormatEscaper is checked against one byte string that reaches every escape branch.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.crypto.BadPaddingException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;

/** The cipher, the signed request codec, certificate pinning, byte escaping. */
@RunWith(RobolectricTestRunner.class)
public class TapAdCryptoTest {
    /**
     * Sixteen ASCII characters, so sixteen key bytes, used as both the cipher key and the codec's
     * first session key; the wrong-key checks use the same characters reversed.
     */
    private static final String KEY = "0123456789abcdef";
    // Two self-signed RSA certificates (CN=pin-a, CN=pin-b), valid 2000-2147.
    private static final String CERT_A = "MIICxTCCAa2gAwIBAgIIU6zasdLY8iAwDQYJKoZIhvcNAQELBQAwEDEOMAwGA1UEAxMFcGluLWEwIBcNMDAwMTAxMDAwMDAwWhgPMjE0NzExMDYwMDAwMDBaMBAxDjAMBgNVBAMTBXBpbi1hMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxUm2Z4qkZvUfBu269DtyavxvWtiqsYNGWPsNJG4vCmX+OYxAxxhyI2euKcl8j/TsWc9PuH11a9Im5lRV59EfFZWq6yNEXYS1vXCyvpYXi7BgvRFiSj3IqSJFartNgxvVAEoHQNLN/t7z5evXMRujusWglLhJ5l4HNpX/muMgZE9234U26DSRs4TBe2lRRX3YXlxNFlLbyImOO6BnRfPzilPOuVmKnJ4APJUiXpBcf3isydkP1xl2yGHE/NCODz46DC6ORQD5mI83EQ1v4SGnfE6JOrvXinfkfzdJXjHsLd4P5c6iC3XqQjBCGYygCeK1luYPZ0lWwVeAnYhw26M7nwIDAQABoyEwHzAdBgNVHQ4EFgQUuIWbwalE7Di/lZTzArfaqP8v3kQwDQYJKoZIhvcNAQELBQADggEBACOgd+TrZ+2+2KJLKefn1ur2xNxNK/T6jaYEgoBenAgElListwO9R0g8KY3dCmNy0LIX3Ax0+288cjtNWjIUrKYOcdlI2t7AyA0qExdFlP1CwzSRwV0VlXiOWwn2VBCu1CLKvhPYf0VxK1CfE3kiV+dp0SEwRtoqUuP02egHqY3JSrXiThEbWR8p/yn8sW/mf2dw3GWSX6ctr8m8VMfBWB0kfCxdAJVbtognnTGxxLKu84LSb6nMCYU5qzwWdIWtHhlvYVJ3OtDAKaD+QngbCTyf/TDSEwI1yo2Lzn1uBBrUFGU3yo3bS5c38T5IbdhJhxmOi+Q5JBunl8gjhLOQnZw=";
    /**
     * Only CERT_A is ever pinned; CERT_B is trusted by the temporary store yet must be refused by
     * both managers, which separates the pin check from ordinary chain trust.
     */
    private static final String CERT_B = "MIICxjCCAa6gAwIBAgIJAIRXkjwHPStdMA0GCSqGSIb3DQEBCwUAMBAxDjAMBgNVBAMTBXBpbi1iMCAXDTAwMDEwMTAwMDAwMFoYDzIxNDcxMTA2MDAwMDAwWjAQMQ4wDAYDVQQDEwVwaW4tYjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALHnLxul3f3GHSbt0y/zs8bAigH/pkL8ra23fSr23r+ISSOC5FGWhorprj6yFykpT48yYJvaPAlpRv6VYNbpHtp1AiFabYKf8Z3YK2EhomDmjCNsAsrF1h/+6RNog1TlhQi2HrJnyQSXVtXSXw1Lpip9MrwYmKGAHm2Maq+pQRyykjTRVXgFgTzO3wDGCbIcR7rdDOCF0MYzbkYbr2aMBupSnYCkXtVRs/NYE5zUFr6buT1i1itOErOgyUrrtBFH3NuvkarSA1Qn7/NCzuixJG02vv4YF7vbptdVqt7YTuz26c913G1G4xAUqOm+kBqJ/TQrUHUFQ19lU74OV2Hccq0CAwEAAaMhMB8wHQYDVR0OBBYEFChz0lYnIMHrsjvWRL112g1EoEG/MA0GCSqGSIb3DQEBCwUAA4IBAQCuTqqTLuGhNg5wS4JZXzInPK6me5q4qDcTGjzVU/rANATMTcv6tnWOErb4NMc8Z1aIzJeU/EY01eiwM9KsIi6/N9v9war7oYYJPc6y3wlt0z9qEM7AiQQlOf/hhkSr4n+SqQVPsYpj/EypDIByYaamfdLniSIYPJj+S5vkjkcVOWPACNwszqtZv86RnXghq29za+Ju26aetIAMY80XzyAZnsnGmhWLLDv50tSVfA0j+izgRKijNBdwO6dR1lDJeGVEYvjgtP+Wq0FAZrZ4H4Ry2q44Unybs15effdtvIGSfvP4G85ITGizUG+jE9+MlrIQclikLAKnEa6q9AlT8RwW";

    /**
     * Holds the PKCS12 trust store file; JUnit creates a fresh folder for each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aesCipherDecryptReadsBackBothEncryptShapes() throws Exception {
        // Twelve bytes, which pad out to one 16-byte block, so the ciphertext is exactly 32
        // lowercase hex digits.
        byte[] data = "bid response".getBytes(StandardCharsets.UTF_8);
        // The bytes overload takes the key first, while the String overload used below takes the
        // text first and the key second; decrypt(hex, key) must read back the output of both.
        String hex = AesCipher.encrypt(KEY, data);
        assertTrue(hex.matches("[0-9a-f]{32}"));
        assertArrayEquals(data, AesCipher.decrypt(hex, KEY));
        assertEquals("hello", new String(AesCipher.decrypt(AesCipher.encrypt("hello", KEY), KEY), StandardCharsets.UTF_8));
        try {
            // A different key must surface as BadPaddingException rather than as wrong plaintext.
            AesCipher.decrypt(hex, "fedcba9876543210");
            fail("decrypted with the wrong key");
        } catch (BadPaddingException expected) {
        }
    }

    @Test
    public void signedRequestCodecEncodesARequestAndDecryptsAResponse() throws Exception {
        // Built with session number 42, KEY as the session key and "abc"; every encoded request
        // must carry all three.
        SignedRequestCodec codec = new SignedRequestCodec(42, KEY, "abc");
        byte[] body = "request body".getBytes(StandardCharsets.UTF_8);
        String encoded = codec.encodeRequest(body);

        // The encoded form is Base64 of three dot-separated fields, and splitting on dots works
        // because neither the Base64 alphabet nor hex contains a dot. Here they read "42", Base64
        // of "abc.1", and the hex ciphertext of the body.
        String[] parts = new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8).split("\\.");
        assertEquals("42", parts[0]);
        assertEquals("abc.1", new String(Base64.decode(parts[1], Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertArrayEquals(body, AesCipher.decrypt(parts[2], KEY));
        // A response in the same form decrypts with the session key.
        assertArrayEquals(body, codec.decryptResponse(encoded));

        // After updateSession both the first field and the encryption key follow the new session:
        // 43 and the reversed key.
        codec.updateSession(43, "fedcba9876543210", "");
        String[] next = new String(Base64.decode(codec.encodeRequest(body), Base64.NO_WRAP), StandardCharsets.UTF_8).split("\\.");
        assertEquals("43", next[0]);
        assertArrayEquals(body, AesCipher.decrypt(next[2], "fedcba9876543210"));

        try {
            // This decodes to text with no dot, so there is no field boundary to split on; it must
            // fail with IllegalArgumentException.
            codec.decryptResponse(Base64.encodeToString("no separator".getBytes(), Base64.NO_WRAP));
            fail("accepted a body without a separator");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A null body is refused up front with IllegalArgumentException rather than being
            // encrypted.
            codec.encodeRequest(null);
            fail("accepted no request");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Decodes a Base64 DER certificate (flag 0 is Base64.DEFAULT) and parses it as X.509; it
     * serves both the trust store entries and the presented chains.
     */
    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64, 0)));
    }

    @Test
    public void pinningTrustManagerAcceptsThePinnedCertificateAndRefusesAnother() throws Exception {
        // The platform trusts both certificates; only A is pinned.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with a null stream initialises an empty key store, which setCertificateEntry
        // needs before it can add entries.
        trusted.load(null, null);
        trusted.setCertificateEntry("a", cert(CERT_A));
        trusted.setCertificateEntry("b", cert(CERT_B));
        File store = tmp.newFile("trust.p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "secret".toCharArray());
        }
        // The default trust manager reads these three properties, so pointing them at the file
        // makes the platform trust both certificates. They are JVM-wide, hence the saved values
        // that the finally block restores.
        String[] keys = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) saved[i] = System.getProperty(keys[i]);
        System.setProperty(keys[0], store.getAbsolutePath());
        System.setProperty(keys[1], "secret");
        System.setProperty(keys[2], "PKCS12");
        try {
            // byKey receives the pin in its first constructor list and byCert in its second; both
            // accept a chain made of CERT_A alone.
            PublicKeyPinningTrustManager byKey = new PublicKeyPinningTrustManager(Collections.singletonList(CERT_A), null);
            PublicKeyPinningTrustManager byCert = new PublicKeyPinningTrustManager(null, Collections.singletonList(CERT_A));
            byKey.checkServerTrusted(new X509Certificate[]{cert(CERT_A)}, "ECDHE_RSA");
            byCert.checkServerTrusted(new X509Certificate[]{cert(CERT_A)}, "RSA");
            // Both managers must refuse CERT_B with the same message, even though the platform
            // store trusts it.
            for (PublicKeyPinningTrustManager manager : new PublicKeyPinningTrustManager[]{byKey, byCert}) {
                try {
                    manager.checkServerTrusted(new X509Certificate[]{cert(CERT_B)}, "ECDHE_RSA");
                    fail("accepted an unpinned certificate");
                } catch (CertificateException expected) {
                    assertEquals("Public keys didn't pass checks", expected.getMessage());
                }
            }
            try {
                // The pinned certificate alone is not enough: an ECDHE_ECDSA auth type with this
                // RSA certificate must also throw CertificateException.
                byKey.checkServerTrusted(new X509Certificate[]{cert(CERT_A)}, "ECDHE_ECDSA");
                fail("accepted a non-RSA key exchange");
            } catch (CertificateException expected) {
            }

            // OkHttp takes it as the trust manager of a pinned client.
            SSLContext tls = SSLContext.getInstance("TLS");
            // byKey is the context's only trust manager. OkHttp's builder takes the socket factory
            // together with an X509TrustManager, so this also shows the type fits.
            tls.init(null, new TrustManager[]{byKey}, null);
            assertNotNull(new OkHttpClient.Builder().sslSocketFactory(tls.getSocketFactory(), byKey).build());
        } finally {
            // Each property is restored, and those that were unset before are cleared, so later
            // tests see the platform's own trust store.
            for (int i = 0; i < keys.length; i++) {
                if (saved[i] == null) System.clearProperty(keys[i]); else System.setProperty(keys[i], saved[i]);
            }
        }
        try {
            // With no first list and an empty second list there are no pins at all, and
            // construction must fail with IllegalArgumentException.
            new PublicKeyPinningTrustManager(null, Collections.emptyList());
            fail("accepted no pins");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void textFormatEscaperEscapesBytesAsWritten() {
        // Trace: 'a' and '~' pass through unchanged. Newline, double quote, single quote,
        // backslash, 7, 11 and tab become \n, \", \', \\, \a, \v and \t. 0xE9 is read as unsigned
        // 233 and written as the octal \351, and byte 1 becomes the padded octal \001.
        byte[] bytes = {'a', '\n', '"', '\'', '\\', 7, 11, '\t', (byte) 0xE9, 1, '~'};
        // A minimal ByteSequence over the array; the escaper needs only size and byteAt from it.
        ByteSequence text = new ByteSequence() {
            @Override
            public int size() {
                return bytes.length;
            }

            @Override
            public byte byteAt(int index) {
                return bytes[index];
            }
        };
        assertEquals("a\\n\\\"\\'\\\\\\a\\v\\t\\351\\001~", TextFormatEscaper.escape(text));
    }
}
