/*
 * Contract for a loaded splash: the app sets a listener, gets the splash view for a context, and
 * disposes the ad when the splash is done.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.view.View;

/**
 * A loaded splash ad of TapAD.
 */
public interface TapSplashAd {
    void setSplashInteractionListener(AdInteractionListener listener);

    View getSplashView(Context context);

    void dispose();

    /** Show, a tap on the ad, a tap on skip, and the end of its time on screen. */
    interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdSkip();

        void onAdTimeOver();
    }
}
