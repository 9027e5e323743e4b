/*
 * Holds static members only. encrypt hands the price and the shared volatile key straight to
 * AesCipher, and any exception it throws reaches the caller.
 */
package com.tapsdk.tapad;

/**
 * Encrypts a bid price for a win notice with AesCipher, under the key set at TapAD's start (the
 * media key's tail, as for the bid cache).
 */
public final class PriceCipher {
    public static volatile String key;

    public static String encrypt(String price) throws Exception {
        return AesCipher.encrypt(price, key);
    }
}
