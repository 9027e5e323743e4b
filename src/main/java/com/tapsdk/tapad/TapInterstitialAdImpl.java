/*
 * Holds the ad, its request and the loader, and hands every call to the loader. show passes the
 * current listener to showInterstitialAd, and a win or loss goes to reportBiddingResult as
 * InterstitialAd.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

/** The TapAD interstitial; FeedAdManager.showInterstitialAd opens its screen. */
public final class TapInterstitialAdImpl implements TapInterstitialAd {
    public final FeedAdManager adLoader;
    public final AdInfo adInfo;
    public final AdRequest request;
    public InterstitialAdInteractionListener listener;

    public TapInterstitialAdImpl(FeedAdManager adLoader, AdInfo adInfo, AdRequest request) {
        this.adLoader = adLoader;
        this.adInfo = adInfo;
        this.request = request;
    }

    @Override
    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // The listener is read at this call, so a listener set after show does not reach the
        // screen that is already open.
        adLoader.showInterstitialAd(activity, adInfo, request, listener);
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        adLoader.reportBiddingResult(AdFormat.InterstitialAd, true, adInfo, map);
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        adLoader.reportBiddingResult(AdFormat.InterstitialAd, false, adInfo, map);
    }
}
