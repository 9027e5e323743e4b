/*
 * Thin wrapper over android.util.Log under one tag. Every message goes through String.valueOf, so
 * a null message is logged as the text "null" instead of failing.
 */
package com.tapsdk.tapad.group.utils;

import android.util.Log;

/** The mediation layer's log, under the tag "DirichletAD". */
public final class DirichletADLogger {
    private static final String TAG = "DirichletAD";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
