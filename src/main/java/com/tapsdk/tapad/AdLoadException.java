/*
 * A checked exception carrying a numeric code, which AdErrorReporter passes to listeners in place
 * of the default no-ad code.
 */
package com.tapsdk.tapad;

/**
 * A failed ad load: its code, message and the request it belongs to.
 */
public class AdLoadException extends Exception {
    public final int code;
    public final String requestId;

    public AdLoadException(int code, String message, String requestId) {
        super(message);
        this.code = code;
        this.requestId = requestId;
    }
}
