/*
 * Logs an internal error as its numeric code, message and extras map separated by spaces; null
 * extras print as null.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.Map;

/** Records the SDK's internal errors. */
public final class ErrorMonitor {
    public static void report(SdkErrorType type, Throwable error, Map<String, ?> extras) {
        TapADLogger.e(type.errorCode.code + " " + type.message + " " + extras, error);
    }
}
