/*
 * Both mappers keep a value that lies in the valid range and send anything outside it to -1. For
 * example, toIndex(9) and toCode(-2) give -1, while toCode(4) gives 4.
 */
package com.tapsdk.tapad;

/**
 * Maps codes between the download parts.
 */
public final class ActionCodeMapper {
    /** A DownloadEvent type to AdDownloadManager's handling index (the same numbers, 0 to 8). */
    public static int toIndex(int eventType) {
        return eventType >= 0 && eventType <= 8 ? eventType : -1;
    }

    /** A download button's state (ButtonTextResolver.resolveState, 0 to 6) to its action code. */
    public static int toCode(int buttonState) {
        return buttonState >= 0 && buttonState <= 6 ? buttonState : -1;
    }
}
