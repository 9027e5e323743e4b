/*
 * Contract for a loaded banner: the app sets a listener, places the view from getBannerView,
 * reports the bidding win or loss with a param map, and disposes it.
 */
package com.tapsdk.tapad;

import android.view.View;

import java.util.Map;

/**
 * A loaded banner ad of TapAD.
 */
public interface TapBannerAd {
    void setBannerInteractionListener(BannerInteractionListener listener);

    View getBannerView();

    void dispose();

    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);

    interface BannerInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdClick();

        void onAdClose();
    }
}
