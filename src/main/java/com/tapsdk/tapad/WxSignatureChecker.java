/*
 * Hashes each signature's bytes with MD5, writes the digest as lower-case hex, and returns true on
 * the first digest found in trustedMd5. A null array, no match or any exception gives false.
 */
package com.tapsdk.tapad;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Checks the installed messenger app's signing certificate against the trusted MD5 digests
 * (lower-case hex), a setting of the host; with none set, no signature is trusted.
 */
public final class WxSignatureChecker {
    /**
     * A copy-on-write set, so the host can add digests while checks are reading it.
     */
    public static final Set<String> trustedMd5 = new CopyOnWriteArraySet<>();

    public static boolean matches(Signature[] signatures) {
        if (signatures == null) {
            return false;
        }
        try {
            for (Signature s : signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(s.toByteArray())) {
                    // %02x pads each byte to two lower-case digits, so byte 10 becomes "0a" and
                    // byte -1 becomes "ff", matching the stored format.
                    hex.append(String.format("%02x", b));
                }
                if (trustedMd5.contains(hex.toString())) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
