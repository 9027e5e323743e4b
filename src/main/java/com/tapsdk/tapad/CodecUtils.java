package com.tapsdk.tapad;

import android.util.Base64;

/** Base64 (no line breaks) of the signed request and response bodies. */
public final class CodecUtils {
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static final class CodecHolder {
        public static final CodecUtils INSTANCE = new CodecUtils();
    }
}
