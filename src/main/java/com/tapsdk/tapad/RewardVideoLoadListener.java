/*
 * Bridges an AsyncCall load to a reward video listener. Errors go to AdErrorReporter with the
 * request's space id and the RewardedAd format, and a loaded AdInfo becomes a RewardVideoAdImpl.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * 加载成功后依次回调 onRewardVideoAdLoad 与 onRewardVideoCached 的代理 listener
 */
public final class RewardVideoLoadListener implements AsyncCall.LoadListener {
    public final FeedAdManager loader;
    public final TapAdNative.RewardVideoAdListener listener;
    public final AdRequest request;
    public final AdComponentCache.RewardAdInteractionCallback reporter;

    public RewardVideoLoadListener(AdRequest request, TapAdNative.RewardVideoAdListener listener, FeedAdManager loader, AdComponentCache.RewardAdInteractionCallback reporter) {
        this.loader = loader;
        this.listener = listener;
        this.request = request;
        this.reporter = reporter;
    }

    @Override
    public final void onFailure(Exception error) {
        AdErrorReporter.reportError(error, listener, request.spaceId, AdFormat.RewardedAd);
    }

    @Override
    public final void onSuccess(Object adInfo) {
        AdInfo info = (AdInfo) adInfo;
        // With no listener the result is dropped and no ad object is created.
        if (listener == null) {
            return;
        }

        // Throws NullPointerException when loader is null, before any callback is invoked.
        loader.getClass();
        RewardVideoAdImpl ad = new RewardVideoAdImpl(request, loader, info);
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }
}
