/*
 * Callback contract only; it holds no state and no default behaviour.
 */
package com.tapsdk.tapad;

/** What the splash view itself reports: a tap on the ad and a tap on skip. */
public interface SplashInteractionListener {
    void onAdClick();

    void onAdSkip();
}
