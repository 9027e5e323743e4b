/*
 * AdStateNotifier listener that only keeps a reference to the SplashAdHost given to it.
 */
package com.tapsdk.tapad;

public final class AdStateListener implements AdStateNotifier.Listener {
    public final SplashAdHost adState;

    public AdStateListener(SplashAdHost adState) {
        this.adState = adState;
    }
}
