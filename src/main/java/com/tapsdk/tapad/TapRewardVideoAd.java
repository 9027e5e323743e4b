/*
 * Contract for a loaded reward video: the app sets a listener, shows the ad in an activity, can
 * check isValid and getPrice, reports the bidding result and disposes the ad. Every event passes
 * the ad back. onRewardVerify also carries whether the reward passed, its amount and name, and a
 * code with a message.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded reward video ad of TapAD.
 */
public interface TapRewardVideoAd {

    interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onAdClose(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName,
                int code, String msg);
    }

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    void dispose();

    long getPrice();

    boolean isValid();

    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);

    Map<String, Object> getMediaExtraInfo();
}
