/*
 * Forwards splash click and skip events to the owner's interactionListener. The field is read on
 * each event, so a listener set later still receives events, and a null listener drops them.
 */
package com.tapsdk.tapad;

public final class SplashInteractionForwarder implements SplashInteractionListener {
    public final SplashAdHost owner;

    public SplashInteractionForwarder(SplashAdHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdClick() {
        TapSplashAd.AdInteractionListener listener = owner.interactionListener;
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public final void onAdSkip() {
        TapSplashAd.AdInteractionListener listener = owner.interactionListener;
        if (listener != null) {
            listener.onAdSkip();
        }
    }
}
