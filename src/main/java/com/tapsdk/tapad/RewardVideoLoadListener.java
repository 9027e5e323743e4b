package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * 加载成功后依次回调 onRewardVideoAdLoad 与 onRewardVideoCached 的代理 listener
 */
public final class RewardVideoLoadListener implements RewardLoadListener {
    public final RewardVideoAdLoader loader;
    public final TapAdNative.RewardVideoAdListener listener;
    public final AdRequest request;
    public final AdRequestCallback reporter;

    public RewardVideoLoadListener(AdRequest request, RewardVideoListener instance, RewardVideoAdLoader loader, AdRequestCallback reporter) {
        this.loader = loader;
        this.listener = instance;
        this.request = request;
        this.reporter = reporter;
    }

    @Override
    public final void onError(Exception error) {
        // Errors are reported against the request's spaceId as a rewarded ad.
        AdErrorReporter.report(error, listener, request.spaceId, AdFormat.RewardedAd);
    }

    @Override
    public final void onSuccess(Object adInfo) {
        AdInfo info = (AdInfo) adInfo;
        // Without a listener the result is discarded and no RewardVideoAd is built. The cast above
        // still runs first.
        if (listener == null) {
            return;
        }

        RewardVideoAdLoader video = loader;
        AdRequest request = this.request;
        AdRequestCallback reporter = this.reporter;
        // This throws NullPointerException early if loader is null.
        video.getClass();
        RewardVideoAd ad = new RewardVideoAd(request, video, reporter, info);
        // Both callbacks receive the same ad object, load first and cached second, as soon as
        // loading succeeds.
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }
}
