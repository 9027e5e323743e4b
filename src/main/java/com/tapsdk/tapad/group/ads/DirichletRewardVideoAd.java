/*
 * The reward video type apps hold: an app sets one interaction listener and calls
 * showRewardVideoAd. RewardVideoHost is the subclass that forwards its inner ad's events here.
 * onRewardVerify carries the reward amount and name along with an error code and message.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

/** A loaded reward video; the network's reward loader gives it the showing. */
public abstract class DirichletRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow(DirichletRewardVideoAd ad);

        void onAdValidShow(DirichletRewardVideoAd ad);

        void onAdClick(DirichletRewardVideoAd ad);

        void onAdClose(DirichletRewardVideoAd ad);

        void onVideoComplete(DirichletRewardVideoAd ad);

        void onVideoError(DirichletRewardVideoAd ad);

        void onSkippedVideo(DirichletRewardVideoAd ad);

        void onRewardVerify(DirichletRewardVideoAd ad, boolean verified, int rewardAmount, String rewardName,
                            int errorCode, String errorMsg);
    }

    /**
     * Stays null until the app sets it, and RewardVideoHost checks for null before every call.
     */
    public RewardAdInteractionListener interactionListener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public abstract void showRewardVideoAd(Activity activity);
}
