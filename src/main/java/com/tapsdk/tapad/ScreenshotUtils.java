/*
 * Holder for an empty callback interface.
 */
package com.tapsdk.tapad;

public final class ScreenshotUtils {
    /** Told of a screenshot's result; AdScreenshotReporter.CaptureTask.CaptureCallback is the one kind. */
    public interface Callback {
    }
}
