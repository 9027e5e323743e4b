/*
 * Encrypts strings or bytes with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * hex text, and decrypts such hex back to raw bytes. All three methods derive the key from the
 * whole secret and the IV from its first 16 bytes, so the same secret and plaintext always give
 * the same hex.
 */
package com.tapsdk.tapad;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * The secret's bytes must be 16, 24 or 32 long to be a valid AES key; otherwise cipher.init
     * throws InvalidKeyException. Both secret and data are converted with the platform default
     * charset.
     */
    public static String encrypt(
            final String data, final String secret)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(secret.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] dataINiv = Arrays.copyOfRange(secret.getBytes(), 0, 16);
        IvParameterSpec iv = new IvParameterSpec(dataINiv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(data.getBytes());
        return HexCodec.Holder.INSTANCE.encode(encrypted);
    }

    /**
     * Same as the string overload, but it encrypts the given bytes as they are. The parameter
     * order is reversed: the secret comes first.
     */
    public static String encrypt(final String secret, final byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(secret.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] dataINiv = Arrays.copyOfRange(secret.getBytes(), 0, 16);
        IvParameterSpec iv = new IvParameterSpec(dataINiv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(data);
        return HexCodec.Holder.INSTANCE.encode(encrypted);
    }

    /** Reads back what encrypt gives: the hex text of the AES/CBC/PKCS5 ciphertext. */
    public static byte[] decrypt(final String data, final String secret)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(secret.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(secret.getBytes(), 0, 16));
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // The hex is decoded first; a different secret than the one used to encrypt usually ends
        // in BadPaddingException from doFinal.
        return cipher.doFinal(HexCodec.Holder.INSTANCE.decode(data));
    }

}
