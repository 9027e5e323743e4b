/*
 * Wraps one adapter reward video as the ad the app sees. The constructor makes this object both
 * the inner ad's host and its listener. Adapter events therefore arrive here and are forwarded to
 * the app's interaction listener, with this wrapper as the ad. Events the app interface has no
 * callback for, such as render callbacks, fall to the empty defaults.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * The reward video the app gets: it shows its network's ad and hands that ad's events, and a
 * reward confirmed by the network or by the fallback countdown, to the app's listener.
 */
public final class RewardVideoHost extends DirichletRewardVideoAd
        implements FallbackCountdownController.AdHost, DirichletAdListener,
        DirichletRewardVideoInnerAd.RewardVerifyListener {
    public final DirichletRewardVideoInnerAd innerAd;

    public RewardVideoHost(DirichletRewardVideoInnerAd innerAd) {
        this.innerAd = innerAd;
        // Both links are needed: host goes to the fallback countdown at show time, and the
        // listener is where video events and onRewardVerify come from.
        innerAd.host = this;
        innerAd.setAdListener(this);
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        innerAd.show(activity);
    }

    @Override
    public void onShow(DirichletAd ad, View view) {
        if (interactionListener != null) interactionListener.onAdShow(this);
    }

    @Override
    public void onValidShow(DirichletAd ad) {
        if (interactionListener != null) interactionListener.onAdValidShow(this);
    }

    @Override
    public void onClick(DirichletAd ad, View view, Map<String, Object> extra) {
        if (interactionListener != null) interactionListener.onAdClick(this);
    }

    @Override
    public void onClose(DirichletAd ad) {
        // Closing ends the fallback countdown before the app hears about the close.
        innerAd.prepareShow();
        if (interactionListener != null) interactionListener.onAdClose(this);
    }

    @Override
    public void onVideoComplete(DirichletAd ad, long duration) {
        // The completion flag is set even when no app listener is attached.
        innerAd.completed.set(true);
        if (interactionListener != null) interactionListener.onVideoComplete(this);
    }

    @Override
    public void onVideoError(DirichletAd ad, int code, String message) {
        if (interactionListener != null) interactionListener.onVideoError(this);
    }

    @Override
    public void onSkippedVideo(DirichletAd ad) {
        if (interactionListener != null) interactionListener.onSkippedVideo(this);
    }

    @Override
    public boolean onRewardVerify(DirichletRewardVideoInnerAd ad, boolean verified, int rewardAmount, String rewardName,
                                  int errorCode, String errorMsg, String source) {
        // Returns false when no app listener is set, so the reward counts as not taken;
        // notifyRewardVerify ignores the answer.
        if (interactionListener == null) {
            return false;
        }
        interactionListener.onRewardVerify(this, verified, rewardAmount, rewardName, errorCode, errorMsg);
        return true;
    }
}
