/*
 * Immutable once built. The constructor accepts any seconds value and any style string exactly as
 * given.
 */
package com.tapsdk.tapad;

/**
 * The settings of a reward ad's fallback countdown: its length in seconds and the button's style
 * ("A", or "B" which sits 10 dp further right while collapsed).
 */
public final class AdConfig {
    public final double countdownSeconds;
    public final String style;

    public AdConfig(double countdownSeconds, String style) {
        this.countdownSeconds = countdownSeconds;
        this.style = style;
    }
}
