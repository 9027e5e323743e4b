/*
 * Keeps the app's listener in step with a lazily built SplashAdHost. Setting the listener also
 * updates a host that already exists, and the first getSplashView call copies the listener into
 * the new host. dispose detaches the listener and removes the host's pending countdown callback.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;

/** The TapAD splash ad; its view is a SplashAdHost. */
public final class TapSplashAdImpl implements TapSplashAd {
    public final FeedAdManager adLoader;
    public final AdInfo adInfo;
    public AdInteractionListener listener;
    public SplashAdHost host;

    public TapSplashAdImpl(FeedAdManager adLoader, AdInfo adInfo) {
        this.adLoader = adLoader;
        this.adInfo = adInfo;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (host != null) {
            host.interactionListener = listener;
        }
    }

    @Override
    public View getSplashView(Context context) {
        // The host is built once for the first context; later calls with other contexts get the
        // same host.
        if (host == null) {
            host = new SplashAdHost(context, adInfo);
            host.interactionListener = listener;
        }
        return host;
    }

    @Override
    public void dispose() {
        listener = null;
        if (host != null) {
            host.interactionListener = null;
            // Removing the countdown stops it from running again after dispose.
            host.removeCallbacks(host.countdown);
        }
    }
}
