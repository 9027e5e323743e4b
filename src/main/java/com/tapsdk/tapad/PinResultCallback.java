/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package com.tapsdk.tapad;

/**
 * Told the outcome of a shortcut pin request: pinned, or not answered in time.
 */
public interface PinResultCallback {
    void onPinResult(boolean pinned);
}
