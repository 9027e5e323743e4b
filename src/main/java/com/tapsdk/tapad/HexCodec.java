/*
 * Converts between byte arrays and hex strings with two characters per byte; Holder.INSTANCE
 * offers a shared instance.
 */
package com.tapsdk.tapad;

/** Lower-case hex text of bytes, and back. */
public final class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 15 masks off sign extension: byte -1 shifted right by 4 stays -1, and masking
            // gives 15, so both digits are f.
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 15];
            out[2 * i + 1] = DIGITS[bytes[i] & 15];
        }
        return new String(out);
    }

    public byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit also accepts upper-case letters, so decoding ignores case, and it
            // returns -1 for anything else.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static final class Holder {
        public static final HexCodec INSTANCE = new HexCodec();
    }
}
