/*
 * Declares the ad loader: one load method per ad format, each paired with its own listener type. A
 * listener gets either the loaded ad (a list for feed ads) or, through the shared ErrorListener,
 * an error code and message. Besides loading, the loader takes bidding outcomes and loss notices,
 * follows the host's pause, resume and dispose calls, and exposes its Context.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.List;
import java.util.Map;

/**
 * TapAD's ad loader. Every listener hears onError(code, message) when a load fails.
 */
public interface TapAdNative {

    interface ErrorListener {
        void onError(int code, String message);
    }

    interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TapFeedAd> ads);
    }

    interface SplashAdListener extends ErrorListener {
        void onSplashAdLoad(TapSplashAd ad);
    }

    interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    interface InterstitialAdListener extends ErrorListener {
        void onInterstitialAdLoad(TapInterstitialAd ad);
    }

    interface BannerAdListener extends ErrorListener {
        void onBannerAdLoad(TapBannerAd ad);
    }

    void loadFeedAd(AdRequest request, FeedAdListener listener);

    void loadSplashAd(AdRequest request, SplashAdListener listener);

    void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener);

    void loadInterstitialAd(AdRequest request, InterstitialAdListener listener);

    void loadBannerAd(AdRequest request, BannerAdListener listener);

    /**
     * Takes the same arguments as each ad's BiddingListener.onBiddingResult call, so a bidding
     * outcome can be reported for any format and AdInfo.
     */
    void reportBiddingResult(AdFormat adFormat, boolean isResultBiddingSuccess, AdInfo adInfo, Map<String, Object> params);

    void sendLossNotification(String information, Map<String, Object> params);

    int canSwitchPassiveConnection();

    void dispose();

    void pause();

    void resume();

    Context getContext();
}
