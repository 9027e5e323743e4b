/*
 * Appends the error's toString to the caller's StringBuilder, which it mutates, then logs the text
 * with the throwable.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

/**
 * Logs a caught error after the message prefix the caller built.
 */
public final class ErrorLogger {
    public static void log(Throwable e, StringBuilder message) {
        TapADLogger.e(message.append(e).toString(), e);
    }
}
