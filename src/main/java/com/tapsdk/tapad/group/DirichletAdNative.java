/*
 * Each load method builds a GroupAdLoadTask with a format string and runs it synchronously on the
 * calling thread; the task reports back later. For reward videos, an adapter listener wraps the
 * first loaded inner ad in a RewardVideoHost before passing it on. For the other formats the
 * caller's listener is passed straight through.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.ads.RewardVideoHost;

import java.util.List;

/**
 * Loads a space's ads, each format through GroupAdLoadTask (a reward video through the network
 * adapter's Tap&lt;network&gt;RewardVideoLoadRunnable). The listener is called on the main thread;
 * a loaded reward video is handed to it once, through onRewardVideoAdLoad.
 */
public final class DirichletAdNative {
    /**
     * These are the error codes sent to listeners: ERROR_NO_AD when no ad code produced an ad, and
     * ERROR_CONFIG when the SDK is not initialised or the space config request failed.
     */
    public static final int ERROR_NO_AD = 40000;
    public static final int ERROR_CONFIG = 3006;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);

        void onRewardVideoCached(DirichletRewardVideoAd ad);
    }

    public final Activity activity;

    public DirichletAdNative(Activity activity) {
        this.activity = activity;
    }

    public void loadRewardVideoAd(final DirichletAdRequest request, final RewardVideoAdListener listener) {
        // The format string must match the middle of the adapter loader's class name:
        // "RewardVideo" gives Tap<network>RewardVideoLoadRunnable. The same string also makes
        // GroupAdLoadTask parse a fetched space config as AdType.REWARD_VIDEO.
        new GroupAdLoadTask(activity, request, "RewardVideo", new IAdIpc.IAdLoadListener<DirichletRewardVideoInnerAd>() {
            @Override
            public void onLoadSuccess(List<DirichletRewardVideoInnerAd> ads) {
                // GroupAdLoadTask delivers a one-element list holding the bidding winner, so
                // get(0) is that winner. onRewardVideoCached is never called from this class.
                listener.onRewardVideoAdLoad(new RewardVideoHost(ads.get(0)));
            }

            @Override
            public void onLoadFail(int code, String message) {
                listener.onError(code, message);
            }
        }).run();
    }

    /** Banner, interstitial and express-feed ads load through GroupAdLoadTask; the listener hears on the main thread. */
    public void loadBannerAd(DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletBannerInnerAd> listener) {
        new GroupAdLoadTask(activity, request, "Banner", listener).run();
    }

    public void loadInterstitialAd(DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletInterstitialInnerAd> listener) {
        new GroupAdLoadTask(activity, request, "InterstitialAd", listener).run();
    }

    public void loadExpressFeedAd(DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletExpressFeedInnerAd> listener) {
        new GroupAdLoadTask(activity, request, "ExpressFeedAd", listener).run();
    }
}
