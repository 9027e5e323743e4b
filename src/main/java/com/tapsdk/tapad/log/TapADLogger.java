/*
 * Writes error lines to Android's log under the fixed "TapAD" tag, with or without a throwable's
 * stack trace.
 */
package com.tapsdk.tapad.log;

import android.util.Log;

/**
 * TapAD's logger. A null message is logged as "null".
 */
public final class TapADLogger {
    public static final String TAG = "TapAD";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
