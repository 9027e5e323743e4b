/*
 * The map is static and shared across the process. A ConcurrentHashMap allows use from several
 * threads and rejects null keys and values, so a callback can never be stored as null.
 */
package com.tapsdk.tapad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The callbacks of ads being shown, by the key the ad screen receives as "c_id".
 */
public final class AdComponentCache {
    public static final Map<Integer, RewardAdInteractionCallback> callbacks = new ConcurrentHashMap<>();

    public interface RewardAdInteractionCallback {
        void setRewardVideoAd(TapRewardVideoAd rewardVideoAd);

        void onAdValidShow(ValidShowEvent event);

        void onAdShow(ShowEvent event);

        void onPlayComplete();

        void onPlayError();

        void onChangeAd(ChangeAdEvent event);

        void onSkip();

        void onAdClose(CloseEvent event);

        void onRewardVerify(int rewardAmount, String rewardName);

        void onAdClick(ClickInfo info);
    }
}
