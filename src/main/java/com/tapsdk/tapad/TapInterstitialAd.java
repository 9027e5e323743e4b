/*
 * Contract for a loaded interstitial: the app sets a listener, calls show with an activity, and
 * reports the bidding win or loss with a param map.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded interstitial ad of TapAD.
 */
public interface TapInterstitialAd {
    void setInteractionListener(InterstitialAdInteractionListener listener);

    void show(Activity activity);

    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);

    interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdError();

        void onAdClose();

        void onAdShow();

        void onAdValidShow();
    }
}
