/*
 * Loads splash, reward video, interstitial, banner and feed ads through AsyncCall, turns the
 * fetched AdInfo objects into ad wrappers and hands them to the caller's listener, mapping
 * failures through AdErrorReporter. For feed ads it also runs the on-screen logic: each Activity
 * gets one FeedAdContainer whose visibility callback fires exposure tracking and show callbacks
 * when an ad comes into view, then plays the single best-placed video and stops the rest. Shared
 * state such as the visible set, video view map, distinct track ids and the floating dialog lives
 * on this instance and is torn down by dispose. Bidding win and loss notices go to the ad's URLs
 * and to EventTracker.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;
import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.HtmlInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;
import com.tapsdk.tapad.model.entities.RenderStyles;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$BidResponse;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.model.entities.VideoInfo;
import com.tapsdk.tapad.stub.activity.Stub_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FeedAdManager implements TapAdNative {

    /**
     * The one floating dialog this manager owns; showFloatingDialog replaces it only when it is
     * not added, and dismissFloatingDialog nulls it before tearing the old one down.
     */
    public FloatingAdDialogFragment floatingDialog;
    /**
     * Entries seen as visible in the last processed visibility callback; an entry already here
     * does not fire exposure or show callbacks again until it has left the set.
     */
    public final HashSet<FeedAdContainer.AdEntry> visibleSet = new HashSet<>();
    /**
     * Scratch list used to rank the visible entries for video playback within one callback.
     */
    public final ArrayList<FeedAdContainer.AdEntry> sortedEntries = new ArrayList<>();
    /**
     * Video views handed to each TapFeedAdImpl; pause and dispose walk its values to reach the
     * players.
     */
    public final WeakHashMap videoViewMap = new WeakHashMap<>();
    /**
     * Set by pause and cleared by resume; volatile so a write on one thread is seen by the
     * visibility callback on another.
     */
    public volatile boolean paused = false;
    /**
     * Track ids that have already produced onDistinctAdShow during this manager's life; nothing in
     * this class clears it, not even dispose.
     */
    public final HashSet distinctTrackIdSet = new HashSet<>();
    /**
     * Track ids of interstitials being shown; an entry blocks a second showInterstitialAd for the
     * same id until onError or onAdClose removes it.
     */
    public final ConcurrentHashMap<String, Boolean> trackIdStates = new ConcurrentHashMap<>();
    /**
     * One FeedAdContainer per Activity, keyed weakly by the Activity; getOrCreateFeedAdHelper
     * fills it and dispose releases and clears it.
     */
    public final WeakHashMap<Context, FeedAdContainer<TapFeedAd>> feedAdHelpers = new WeakHashMap<>();
    /**
     * Held weakly, so getContext and the load callbacks can see null once the caller's context has
     * been collected.
     */
    public final WeakReference<Context> contextRef;
    public final AdRepository cacheManager;
    public final TapAdConfig config;
    public final ReportHelper reportHelper;
    /**
     * Container for the Activity found from the constructor's context; null when that context has
     * no Activity or creation threw, and passed to every TapFeedAdImpl built by wrapFeedAd.
     */
    public FeedAdContainer<TapFeedAd> feedAdHolder;

    public FeedAdManager(Context context, TapAdConfig config) {
        contextRef = new WeakReference<>(context);
        cacheManager = new AdRepository();
        this.config = config;
        reportHelper = new ReportHelper();

        // Field initializers, including dispatcher and feedAdHelpers, run before this constructor
        // body, so the helper lookup below already has them.
        Activity activity = ActivityChecker.findActivity(context);
        if (activity != null) {
            try {
                feedAdHolder = dispatcher.getOrCreateFeedAdHelper(activity);
            } catch (Exception e) {
                // 忽略异常，保持现有逻辑
            }
        }
    }

    /**
     * Provider handed to each feed ad: it creates per-Activity containers wired to
     * onVisibilityChanged and drops disposed ads from the visibility bookkeeping.
     */
    public final TapFeedAdImpl.FeedAdHelperProvider dispatcher = new TapFeedAdImpl.FeedAdHelperProvider() {
        // Handles one visibility report from a container: fires exposure and show callbacks for
        // entries newly in view, records the visible set, then plays at most one video among the
        // visible entries and stops the videos of the invisible ones.
        private void onVisibilityChanged(Set visibleEntries, Set invisibleEntries) {
            // While paused nothing is tracked or played and visibleSet is left as it was, so
            // entries already recorded will not count as new after resume.
            if (paused) {
                return;
            }
            ArrayList<FeedAdVideoView> current = new ArrayList<>();
            ArrayList<FeedAdVideoView> invisibles = new ArrayList<>();

            if (visibleEntries != null && visibleEntries.size() > 0) {
                for (FeedAdContainer.AdEntry entry : (Set<FeedAdContainer.AdEntry>) visibleEntries) {
                    // Skipping entries that were in the previous visible set makes exposure and
                    // onAdShow fire only when an ad comes into view, not on every report while it
                    // stays visible.
                    if (!visibleEntries.contains(entry) || visibleSet.contains(entry) || entry == null) {
                        continue;
                    }

                    // An entry without an ad gets no callbacks here but still goes into visibleSet
                    // below.
                    TapFeedAdImpl adImpl = (TapFeedAdImpl) entry.ad;
                    if (adImpl == null) {
                        continue;
                    }

                    try {
                        AdInfo adInfo = adImpl.adInfo;
                        TapADTrackerObject trackerObject = adInfo.tapADTrackerObject;
                        ExposureTrackerObject exposureTracker;
                        // An enabled exposure tracker takes over exposure reporting; otherwise the
                        // ad's view-monitor URLs are requested with their dynamic headers.
                        if (trackerObject != null && (exposureTracker = trackerObject.exposureTracker) != null
                                && exposureTracker.enabled) {
                            exposureTracker.trackExposure();
                        } else {
                            List<String> viewMonitorUrls = adInfo.viewMonitorUrls;
                            List<DynamicHeader> viewMonitorHeaders = adInfo.getViewMonitorHeaderListWrapper();
                            MonitorReporter.report(viewMonitorUrls, (HashMap) null, viewMonitorHeaders);
                        }

                        // 每个 trackId 只回调一次 onDistinctAdShow，onAdShow 每次曝光都回调
                        TapFeedAd.AdInteractionListener listener = adImpl.interactionListener;
                        if (listener != null) {
                            AdInfo info = adImpl.adInfo;
                            if (info != null) {
                                String trackId = info.trackId;
                                // A null or empty track id never yields onDistinctAdShow, but
                                // onAdShow below still fires.
                                if (trackId != null && trackId.length() > 0
                                        && !distinctTrackIdSet.contains(info.trackId)) {
                                    distinctTrackIdSet.add(info.trackId);
                                    listener.onDistinctAdShow(adImpl);
                                }
                            }
                            listener.onAdShow(adImpl);
                        }
                    } catch (Exception e) {
                        // 吞掉异常，防止崩溃
                    }
                }
            }

            // Replacing the set after the loop means the next callback compares against this
            // report; entries that left view drop out and count as new when they return.
            visibleSet.clear();
            if (visibleEntries != null) {
                visibleSet.addAll(visibleEntries);
            }

            //处理可见区 video 处理 start up
            if (visibleEntries != null) {
                sortedEntries.addAll(visibleEntries);
                // Ranks by larger visiblePercent first, then smaller top, then smaller left; e.g.
                // A at 80% with top 100 and B at 80% with top 40 sort B then A, and C at 100% goes
                // before both.
                Collections.sort(sortedEntries, (first, second) -> {
                    FeedAdContainer.VisibleInfo firstInfo = first.visibleInfo;
                    FeedAdContainer.VisibleInfo secondInfo = second.visibleInfo;

                    if (firstInfo == null) {
                        return -1;
                    }
                    if (secondInfo == null) {
                        return 1;
                    }

                    if (firstInfo.visiblePercent != secondInfo.visiblePercent) {
                        return secondInfo.visiblePercent - firstInfo.visiblePercent;
                    }
                    if (firstInfo.top != secondInfo.top) {
                        return firstInfo.top - secondInfo.top;
                    }
                    return firstInfo.left - secondInfo.left;
                });
                // Each entry's view is held by a weak reference; collected views and views without
                // a video container are skipped.
                for (FeedAdContainer.AdEntry entry : sortedEntries) {
                    Reference viewRef = entry.viewRef;
                    View view;
                    if (viewRef == null) {
                        view = null;
                    } else {
                        view = (View) viewRef.get();
                    }
                    if (view == null) {
                        continue;
                    }
                    FeedAdVideoView videoView = (FeedAdVideoView) view.findViewById(R.id.tapad_feedAdVideoContainerView);
                    if (videoView != null) {
                        current.add(videoView);
                    }
                }
            }

            // 只播放排在最前且允许播放的视频，其余停止
            boolean found = false;
            try {
                // Example: ranked videos [forbidden, v2, v3] give stop, play v2, stop v3; if a
                // call throws, the later videos in the list are left as they were and the error is
                // reported.
                for (int index = 0; index < current.size(); index++) {
                    FeedAdVideoView videoView = current.get(index);
                    if (videoView.getForbiddenPlay()) {
                        videoView.stop();
                        continue;
                    }
                    if (found) {
                        videoView.stop();
                    } else {
                        videoView.play();
                        found = true;
                    }
                }
            } catch (Throwable e) {
                ErrorMonitor.report(SdkErrorType.MEDIA_PLAYER_FAIL_TO_UPDATE_STATUS, e, Collections.emptyMap());
            }

            // Views of entries reported as out of view are gathered the same way and all stopped,
            // whether or not their play is forbidden.
            invisibles.clear();
            if (invisibleEntries != null) {
                for (FeedAdContainer.AdEntry entry : (Set<FeedAdContainer.AdEntry>) invisibleEntries) {
                    Reference viewRef = entry.viewRef;
                    View view;
                    if (viewRef == null) {
                        view = null;
                    } else {
                        view = (View) viewRef.get();
                    }
                    if (view == null) {
                        continue;
                    }
                    FeedAdVideoView videoView = (FeedAdVideoView) view.findViewById(R.id.tapad_feedAdVideoContainerView);
                    if (videoView != null) {
                        invisibles.add(videoView);
                    }
                }
            }

            try {
                for (int index = 0; index < invisibles.size(); index++) {
                    invisibles.get(index).stop();
                }
            } catch (Throwable e) {
                ErrorMonitor.report(SdkErrorType.MEDIA_PLAYER_FAIL_TO_UPDATE_STATUS, e, Collections.emptyMap());
            }
            // sortedEntries is scratch space. Clearing it here keeps it from holding entries between
            // callbacks.
            sortedEntries.clear();
        }

        // Returns the cached container for this Activity when one exists; otherwise creates one
        // whose visibility listener forwards to onVisibilityChanged, caches it and returns it.
        public final FeedAdContainer<TapFeedAd> getOrCreateFeedAdHelper(Activity activity) {
            if (feedAdHelpers.containsKey(activity) && feedAdHelpers.get(activity) != null) {
                return feedAdHelpers.get(activity);
            }
            FeedAdContainer<TapFeedAd> helper = new FeedAdContainer<>(activity);
            helper.visibilityListener = (visibleEntries, invisibleEntries) ->
                    onVisibilityChanged(visibleEntries, invisibleEntries);
            feedAdHelpers.put(activity, helper);
            return helper;
        }

        // Removes entries for this ad, matched by identity, from both visibility collections so a
        // disposed ad is no longer treated as on screen; a null ad is ignored.
        public final void onAdDisposed(TapFeedAdImpl ad) {
            if (ad == null) {
                return;
            }
            Iterator iterator = visibleSet.iterator();
            while (iterator.hasNext()) {
                FeedAdContainer.AdEntry entry = (FeedAdContainer.AdEntry) iterator.next();
                if (entry != null && entry.ad == ad) {
                    iterator.remove();
                }
            }
            Iterator sortIterator = sortedEntries.iterator();
            while (sortIterator.hasNext()) {
                FeedAdContainer.AdEntry entry = (FeedAdContainer.AdEntry) sortIterator.next();
                if (entry != null && entry.ad == ad) {
                    sortIterator.remove();
                }
            }
        }
    };

    /**
     * Shows a single floating dialog for a feed ad on the Activity behind the ad's view or
     * context, sharing the ad's download presenter with the dialog.
     */
    public final TapFeedAdImpl.FloatingDialogListener floatingDialogListener = new TapFeedAdImpl.FloatingDialogListener() {
        @Override
        public final void showFloatingDialog(TapFeedAd ad, boolean clickAD) {
            TapFeedAdImpl adImpl = (TapFeedAdImpl) ad;
            // A collected ad context ends the call before any dialog work.
            if (adImpl.contextRef.get() == null) {
                return;
            }

            Activity activity = null;
            // The ad view's context is tried first, then the ad's stored context; a missing or
            // invalid Activity stops the call.
            if (adImpl.adView != null) {
                activity = ActivityChecker.findActivity(adImpl.adView.getContext());
            }
            if (activity == null) {
                activity = ActivityChecker.findActivity(adImpl.contextRef.get());
            }

            if (ActivityValidator.isInvalid(activity)) {
                return;
            }

            Fragment currentDialog = floatingDialog;
            // A dialog that is still added stays on screen and the new request is dropped; one
            // that is not added is torn down and replaced.
            if (currentDialog != null) {
                if (currentDialog.isAdded()) {
                    return;
                } else {
                    dismissFloatingDialog();
                }
            }

            // The ad info reaches the fragment under "extra_ad_info"; the field is set before show
            // so dismissFloatingDialog can reach the dialog even while it is opening.
            Bundle bundle = new Bundle();
            FloatingAdDialogFragment floatingDialog = new FloatingAdDialogFragment();
            bundle.putParcelable("extra_ad_info", adImpl.adInfo);
            floatingDialog.setArguments(bundle);
            FeedAdManager.this.floatingDialog = floatingDialog;

            DownloadPresenter downloadPresenter = adImpl.downloadPresenter;
            // The fragment's handler is added to the ad's download presenter only if it is not
            // already among its views, so download state updates reach the dialog once.
            if (downloadPresenter != null) {
                DownloadPresenter old = floatingDialog.downloadPresenter;
                if (old != null && old != downloadPresenter) {
                    FloatingDialogHandler oldHandler = floatingDialog.downloadHandler;
                    if (oldHandler != null) {
                        old.views.remove(oldHandler);
                    }
                }
                floatingDialog.downloadPresenter = downloadPresenter;
                if (floatingDialog.downloadHandler == null) {
                    floatingDialog.downloadHandler = new FloatingDialogHandler(floatingDialog);
                }
                FloatingDialogHandler handler = floatingDialog.downloadHandler;
                if (handler != null && !downloadPresenter.views.contains(handler)) {
                    downloadPresenter.views.add(handler);
                }
            }
            floatingDialog.callback = new FloatingAdDialogFragment.Callback() {};

            try {
                // If show throws, the field is cleared only while it still points at this dialog,
                // the dialog is released, and no download event is sent.
                floatingDialog.show(activity.getFragmentManager(), "FloatingDialogFragment");
            } catch (Throwable t) {
                // 安全吞掉弹出异常，避免影响宿主流程
                if (FeedAdManager.this.floatingDialog == floatingDialog) {
                    FeedAdManager.this.floatingDialog = null;
                }
                floatingDialog.release();
                return;
            }

            // fire start_download event
            InteractionInfo interactionInfo = clickAD ? adImpl.adInfo.viewInteractionInfo : adImpl.adInfo.btnInteractionInfo;
            if (interactionInfo != null && 1 == interactionInfo.interactionType && downloadPresenter != null) {
                adImpl.downloadPresenter.onEvent(new DownloadPresenter.AdDownloadStartEvent(adImpl.adInfo));
            }
        }
    };

    @Override
    public final int canSwitchPassiveConnection() {
        return RemoteConfig.getValue("tapfeedad_passive_native_support_switch", Integer.class, 0);
    }

    @Override
    public final void dispose() {
        dismissFloatingDialog();
        for (Map.Entry entry : (Set<Map.Entry>) videoViewMap.entrySet()) {
            FeedAdVideoView value = (FeedAdVideoView) entry.getValue();
            if (value != null) {
                VideoPlayer mediaPlayer = value.player;
                // The player is released and the view's player and listener fields are nulled, so
                // the view no longer holds it.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    value.player = null;
                    value.playerListener = null;
                }
            }
        }
        videoViewMap.clear();
        FeedAdViewCache.adViews.clear();
        FeedAdViewCache.adStates.clear();
        // One try covers the whole loop, so a throw from one container skips the remaining ones
        // but the maps below are still cleared.
        try {
            for (Map.Entry<Context, FeedAdContainer<TapFeedAd>> entry : feedAdHelpers.entrySet()) {
                FeedAdContainer helper = entry.getValue();
                if (helper != null) {
                    helper.release();
                    // A null token removes every pending callback and message on the container's
                    // handler.
                    helper.handler.removeCallbacksAndMessages(null);
                    helper.entries.clear();
                }
            }
        } catch (Throwable ignored) {
        }
        feedAdHelpers.clear();
        visibleSet.clear();
        sortedEntries.clear();
    }

    @Override
    public final void loadFeedAd(AdRequest request, TapAdNative.FeedAdListener listener) {
        String transactionID = request.requestId;

        // A null config ends the call with the not-initialized error on the listener and no
        // request is made.
        if (config == null) {
            listener.onError(100004, "SDK 未初始化");
            return;
        }

        AsyncCall.create(() -> requestFeedAds(request)).subscribe(new FeedAdLoadCallback(listener, request));
    }

    /**
     * Fetches native feed ads, stamps each with the configured media id and the request's mina id,
     * and wraps them; ads without material are dropped, so the list can be shorter than the fetch
     * or even empty.
     */
    private List requestFeedAds(AdRequest request) {
        List adInfoList = AdRepository.fetchAds(request, config, AdFormat.NativeFeedAd);

        // An empty fetch is thrown as a RuntimeException wrapping an AdLoadException with an empty
        // request id.
        if (adInfoList.isEmpty()) {
            SdkErrorType error = SdkErrorType.COMMON_NO_AD_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, ""));
        }
        Long finalMediaId = config.mMediaId;
        long minaId = request.minaId;

        ArrayList result = new ArrayList<>();

        for (int i = 0; i < adInfoList.size(); i++) {
            AdInfo adInfo = (AdInfo) adInfoList.get(i);
            adInfo.mediaId = finalMediaId;
            adInfo.minaId = minaId;
            TapFeedAdImpl feedAd = wrapFeedAd(adInfo);
            if (feedAd != null) {
                result.add(feedAd);
            }
        }

        return result;
    }

    /**
     * Returns null for an ad without material; otherwise the wrapper gets this manager's shared
     * state: the context reference, Activity container, video view map, report helper, floating
     * dialog listener, a bidding callback routed to reportBiddingResult, and the visibility
     * dispatcher.
     */
    public final TapFeedAdImpl wrapFeedAd(AdInfo adInfo) {
        if (adInfo.materialInfo == null) {
            return null;
        }
        return new TapFeedAdImpl(adInfo, contextRef, feedAdHolder, videoViewMap, reportHelper, floatingDialogListener,
                (adFormat, isResultBiddingSuccess, info, params) ->
                        relayBiddingResult(adFormat, isResultBiddingSuccess, info, params),
                dispatcher);
    }

    @Override
    public final void loadSplashAd(AdRequest request, TapAdNative.SplashAdListener listener) {

        if (config == null) {
            listener.onError(100004, "SDK 未初始化");
            return;
        }
        String strSpaceId = String.valueOf(request.spaceId);
        // Requests are limited per format and space id; a rejected one gets an error and no fetch.
        if (!RequestThrottle.isAllowed(AdFormat.SplashAd, strSpaceId)) {
            listener.onError(103004, "请求过于频繁");
            return;
        }
        // Success wraps the ad in a TapSplashAdImpl bound to this manager; failure is mapped by
        // AdErrorReporter for the splash format.
        AsyncCall.create(() -> requestSplashAd(request)).subscribe(new AsyncCall.LoadListener() {
            @Override
            public final void onSuccess(Object result) {
                AdInfo ad = (AdInfo) result;
                Context context = contextRef.get();

                // The first image is preloaded with the application context before the ad is
                // handed over; no live context or no images just skips the preload.
                if (context != null && ad != null) {
                    MaterialInfo materialInfo = ad.materialInfo;
                    if (materialInfo != null && !materialInfo.images.isEmpty()) {
                        ImageLoader.Requests.with(context.getApplicationContext())
                                .load(((ImageInfo) ad.materialInfo.images.get(0)).imageUrl)
                                .preload();
                    }
                }

                listener.onSplashAdLoad(new TapSplashAdImpl(FeedAdManager.this, ad));
            }

            @Override
            public final void onFailure(Exception throwable) {
                AdErrorReporter.reportError(throwable, listener, request.spaceId, AdFormat.SplashAd);
            }
        });
    }

    @Override
    public final void loadRewardVideoAd(AdRequest request, TapAdNative.RewardVideoAdListener listener) {

        if (config == null) {
            listener.onError(100004, "SDK 未初始化");
            return;
        }

        String strSpaceId = String.valueOf(request.spaceId);
        if (!RequestThrottle.isAllowed(AdFormat.RewardedAd, strSpaceId)) {
            listener.onError(103004, "请求过于频繁");
            return;
        }

        Map<String, Object> logParams = new HashMap<>();
        logParams.put("space_id", request.spaceId);
        logParams.put("user_id", request.userId);
        logParams.put("reward_name", request.rewardName);
        logParams.put("reward_amount", request.rewardAmount);

        AsyncCall.create(() -> requestRewardVideoAd(request)).subscribe(new AsyncCall.LoadListener() {
            @Override
            public final void onSuccess(Object result) {
                AdInfo ad = (AdInfo) result;
                if (listener != null) {
                    // The load and cached callbacks each receive their own RewardVideoAdImpl
                    // instance for the same ad.
                    listener.onRewardVideoAdLoad(new RewardVideoAdImpl(request, FeedAdManager.this, ad));
                    listener.onRewardVideoCached(new RewardVideoAdImpl(request, FeedAdManager.this, ad));
                }
            }

            @Override
            public final void onFailure(Exception throwable) {
                AdErrorReporter.reportError(throwable, listener, request.spaceId, AdFormat.RewardedAd);
            }
        });
    }

    @Override
    public final void loadInterstitialAd(AdRequest request, TapAdNative.InterstitialAdListener listener) {

        if (config == null) {
            listener.onError(100004, "SDK 未初始化");
            return;
        }
        String strSpaceId = String.valueOf(request.spaceId);
        if (!RequestThrottle.isAllowed(AdFormat.InterstitialAd, strSpaceId)) {
            listener.onError(103004, "请求过于频繁");
            return;
        }
        // The interstitial chain adds a map step that preloads the first image and passes the same
        // AdInfo on to onSuccess.
        AsyncCall.Pending pending = AsyncCall.create(() -> requestInterstitialAd(request));
        AsyncCall.Mapper<AdInfo, AdInfo> mapper = adInfo -> preloadImage(adInfo);
        AsyncCall.map(pending.source, mapper).subscribe(new AsyncCall.LoadListener() {
            @Override
            public final void onSuccess(Object result) {
                AdInfo ad = (AdInfo) result;
                if (listener != null) {
                    listener.onInterstitialAdLoad(new TapInterstitialAdImpl(FeedAdManager.this, ad, request));
                }
            }

            @Override
            public final void onFailure(Exception throwable) {
                AdErrorReporter.reportError(throwable, listener, request.spaceId, AdFormat.InterstitialAd);
            }
        });
    }

    @Override
    public final void loadBannerAd(AdRequest request, TapAdNative.BannerAdListener listener) {

        if (config == null) {
            listener.onError(100004, "SDK 未初始化");
            return;
        }
        AsyncCall.create(() -> requestBannerAd(request)).subscribe(new AsyncCall.LoadListener<AdInfo>() {
            private void forwardBiddingResult(AdFormat adFormat, boolean isResultBiddingSuccess, AdInfo adInfo, Map params) {
                FeedAdManager.this.reportBiddingResult(adFormat, isResultBiddingSuccess, adInfo, params);
            }

            @Override
            public final void onFailure(Exception throwable) {
                AdErrorReporter.reportError(throwable, listener, request.spaceId, AdFormat.Banner);
            }

            @Override
            public final void onSuccess(AdInfo ad) {
                // The context is checked when the ad arrives, not when the request starts, so a
                // collected context turns a fetched banner into an error.
                Context context = contextRef.get();
                if (context == null) {
                    listener.onError(101004, "Context 为空");
                    return;
                }

                // Bidding results reported by the banner are routed to this manager's
                // reportBiddingResult.
                TapBannerAdImpl bannerAd = new TapBannerAdImpl(context, ad,
                        (adFormat, isResultBiddingSuccess, adInfo, params) ->
                                forwardBiddingResult(adFormat, isResultBiddingSuccess, adInfo, params));
                listener.onBannerAdLoad(bannerAd);
            }
        });
    }

    private void relayBiddingResult(AdFormat adFormat, boolean isResultBiddingSuccess, AdInfo adInfo, Map<String, Object> params) {
        reportBiddingResult(adFormat, isResultBiddingSuccess, adInfo, params);
    }

    /**
     * Preloads the first image at its declared width and height only when the stored context is an
     * Activity that is neither destroyed nor finishing; otherwise it does nothing, and in both
     * cases it returns the same AdInfo.
     */
    private AdInfo preloadImage(AdInfo adInfo) {
        if (!adInfo.materialInfo.images.isEmpty()) {
            ImageInfo imageInfo = (ImageInfo) adInfo.materialInfo.images.get(0);
            Context context = contextRef.get();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    ImageLoader.Requests.withActivity(activity)
                            .load(imageInfo.imageUrl)
                            .preloadWithSize(imageInfo.width, imageInfo.height);
                }
            }
        }

        return adInfo;
    }

    /**
     * Uses only the first fetched ad; an empty fetch fails with a no-ad error and expired video or
     * html material with an init error, both carrying the request id.
     */
    private AdInfo requestRewardVideoAd(AdRequest request) {
        List adInfoList = AdRepository.fetchAds(request, config, AdFormat.RewardedAd);
        if (adInfoList.isEmpty()) {
            SdkErrorType error = SdkErrorType.COMMON_NO_AD_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, request.requestId));
        }

        AdInfo adInfo = (AdInfo) adInfoList.get(0);
        if (!isAdValid(adInfo)) {
            SdkErrorType error = SdkErrorType.COMMON_INIT_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, request.requestId));
        }
        adInfo.mediaId = config.mMediaId;
        adInfo.minaId = request.minaId;

        return adInfo;
    }

    /**
     * Same fetch, checks and stamping as requestRewardVideoAd; reloadRewardVideoAd runs this one.
     */
    private AdInfo requestRewardVideoAdAlt(AdRequest request) {
        List adInfoList = AdRepository.fetchAds(request, config, AdFormat.RewardedAd);

        if (adInfoList.isEmpty()) {
            SdkErrorType error = SdkErrorType.COMMON_NO_AD_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, request.requestId));
        }
        AdInfo adInfo = (AdInfo) adInfoList.get(0);
        if (!isAdValid(adInfo)) {
            SdkErrorType error = SdkErrorType.COMMON_INIT_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, request.requestId));
        }

        adInfo.mediaId = config.mMediaId;
        adInfo.minaId = request.minaId;

        return adInfo;
    }

    /**
     * Picks one splash ad: bid responses are cached encrypted per media and space id along with
     * the list of track ids not yet shown, and each call consumes one track id until the list is
     * empty and the cached response is dropped.
     */
    private AdInfo requestSplashAd(AdRequest request) {
        AdRepository.prepareRequest(request, AdFormat.SplashAd);
        String storedTrackIds = "";
        List adInfoList;
        load: {
            try {
                if (config != null) {
                    String mediaKey = config.mMediaKey;
                    // Only a media key of at least 64 characters enables the bid path; its part
                    // from index 32 on is the key for encrypting and decrypting the cached
                    // response. Shorter keys, no config or any throwable fall back to fallbackAds.
                    if (mediaKey != null && mediaKey.length() >= 64) {
                        // 优先使用本地缓存的竞价响应
                        try {
                            String responseKey = AdRepository.bidResponseKey(config.mMediaId, request.spaceId);
                            // A missing cache entry is decrypted as an empty string; any failure
                            // in reading, decrypting, parsing or converting falls through to the
                            // network request below.
                            String cachedResponse = (String) cacheManager.cache.get(responseKey, String.class, 2);
                            TapAdResp$BidResponse response = TapAdResp$BidResponse.parseFrom(AesCipher.decrypt(
                                    cachedResponse == null ? "" : cachedResponse, config.mMediaKey.substring(32)));
                            if (response.getAdsCount() > 0) {
                                com.tapsdk.tapad.protobuf.Internal.ProtobufList ads = response.getAdsList();
                                try {
                                    adInfoList = cacheManager.toAdInfoList(ads, request, config, response);
                                    // Leaving the labeled block skips the network fetch, so a
                                    // cached response with ads is reused until its track ids are
                                    // used up.
                                    break load;
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                        // A fresh response is cached even when it has no ads, replacing any
                        // earlier one; only a response with ads rewrites the track id list.
                        TapAdResp$BidResponse response = AdRepository.requestBidResponse(request, config);
                        if (response != null) {
                            String responseKey = AdRepository.bidResponseKey(config.mMediaId, request.spaceId);
                            byte[] responseBytes = response.toByteArray();
                            String encrypted = AesCipher.encrypt(config.mMediaKey.substring(32), responseBytes);
                            cacheManager.cache.put(responseKey, encrypted, 2);
                            if (response.getAdsCount() > 0) {
                                ArrayList fetched = new ArrayList<>();
                                ArrayList trackIds = new ArrayList<>();
                                for (TapAdResp$AdObject object : response.getAdsList()) {
                                    trackIds.add(object.getTrackId());
                                    String requestId = response.getRequestId();
                                    String requestUuid = response.getRequestUuid();
                                    long spaceId = request.spaceId;
                                    // Each ad carries track-back data with the space id and the
                                    // response's request id and uuid, which the bidding reports
                                    // later read.
                                    TrackBackData data = new TrackBackData(spaceId, requestId, requestUuid);
                                    fetched.add(new AdInfo(object, data));
                                }
                                String trackIdsKey = AdRepository.trackIdsKey(config.mMediaId, request.spaceId);
                                // The old list is removed before the new one, built from every
                                // ad's track id, is written.
                                cacheManager.removeCache(AdRepository.trackIdsKey(config.mMediaId, request.spaceId));
                                String[] trackIdArray = new String[trackIds.size()];
                                trackIds.toArray(trackIdArray);
                                String trackIdsValue = Arrays.toString(trackIdArray);
                                cacheManager.cache.put(trackIdsKey, trackIdsValue, 2);
                                adInfoList = fetched;
                            } else {
                                adInfoList = cacheManager.fallbackAds;
                            }
                        } else {
                            adInfoList = cacheManager.fallbackAds;
                        }
                    } else {
                        adInfoList = cacheManager.fallbackAds;
                    }
                } else {
                    adInfoList = cacheManager.fallbackAds;
                }
            } catch (Throwable t) {
                adInfoList = cacheManager.fallbackAds;
            }
        }

        // The stored track id list is read back after either path, so only ads whose track ids are
        // still unshown qualify; with a cached response this skips ads shown on earlier calls.
        ArrayList adInfoListImageful = new ArrayList<>();
        // loadSplashAd has already rejected a null config, so config is used here without a check.
        String trackIdsKey = AdRepository.trackIdsKey(config.mMediaId, request.spaceId);
        String trackIdsValue = (String) cacheManager.cache.get(trackIdsKey, String.class, 2);
        if (trackIdsValue == null) {
            trackIdsValue = "";
        }
        // 缓存值为 Arrays.toString 的格式，例如 "[a, b]"
        String[] trackIdArray;
        // Values of length 2 or less, such as "[]" or an empty string, parse to no track ids,
        // which leaves no ad eligible.
        if (trackIdsValue.length() > 2) {
            List<String> parts = Arrays.asList(trackIdsValue.substring(1, trackIdsValue.length() - 1).split(", "));
            HashSet<String> distinctParts = new HashSet<>(parts);
            trackIdArray = new String[distinctParts.size()];
            new ArrayList<>(distinctParts).toArray(trackIdArray);
        } else {
            trackIdArray = new String[0];
        }
        List<String> trackIdList = Arrays.asList(trackIdArray);
        ArrayList<String> trackIdCopy = new ArrayList<>(trackIdList);
        HashSet<String> currentTrackedTrackIds = new HashSet<>(trackIdCopy);
        // Candidates need at least one image and a listed track id; their order follows the ad
        // list, not the track id set.
        for (AdInfo adInfo : (List<AdInfo>) adInfoList) {
            MaterialInfo materialInfo = adInfo.materialInfo;
            if (materialInfo != null && !materialInfo.images.isEmpty()
                    && currentTrackedTrackIds.contains(adInfo.trackId)) {
                adInfoListImageful.add(adInfo);
            }
        }

        // Example: stored "[a, b, c]" with ads in order b, a, c gives b, and the list becomes a
        // and c. When only "[c]" is left and c is shown, the cached bid response is removed and
        // "[]" is written, so the next call goes back to the network.
        if (!adInfoListImageful.isEmpty()) {
            AdInfo adInfo = (AdInfo) adInfoListImageful.get(0);
            adInfo.mediaId = config.mMediaId;
            adInfo.minaId = request.minaId;
            String trackId = adInfo.trackId;
            String splashTrackIdsKey = AdRepository.trackIdsKey(config.mMediaId, request.spaceId);
            String splashTrackIds = (String) cacheManager.cache.get(splashTrackIdsKey, String.class, 2);
            if (splashTrackIds != null) {
                storedTrackIds = splashTrackIds;
            }
            String[] storedArray;
            if (storedTrackIds.length() > 2) {
                List<String> parts = Arrays.asList(storedTrackIds.substring(1, storedTrackIds.length() - 1).split(", "));
                HashSet<String> distinctParts = new HashSet<>(parts);
                storedArray = new String[distinctParts.size()];
                new ArrayList<>(distinctParts).toArray(storedArray);
            } else {
                storedArray = new String[0];
            }
            // 已展示的 trackId 从缓存中移除，全部用完时清掉缓存的竞价响应
            if (storedArray.length > 0) {
                List<String> storedList = Arrays.asList(storedArray);
                HashSet<String> remaining = new HashSet<>(storedList);
                remaining.remove(trackId);
                if (remaining.size() == 0) {
                    cacheManager.removeCache(AdRepository.bidResponseKey(config.mMediaId, request.spaceId));
                }
                ArrayList<String> remainingList = new ArrayList<>(remaining);
                String remainingKey = AdRepository.trackIdsKey(config.mMediaId, request.spaceId);
                cacheManager.removeCache(AdRepository.trackIdsKey(config.mMediaId, request.spaceId));
                String[] remainingArray = new String[remainingList.size()];
                remainingList.toArray(remainingArray);
                String remainingValue = Arrays.toString(remainingArray);
                cacheManager.cache.put(remainingKey, remainingValue, 2);
            }
            return adInfo;
        }
        // No eligible ad ends with a no-ad error carrying an empty request id.
        SdkErrorType error = SdkErrorType.COMMON_NO_AD_ERROR;
        int code = error.errorCode.code;
        String message = error.message;
        AdLoadException exception = new AdLoadException(code, message, "");
        throw new RuntimeException(exception);
    }

    /**
     * Takes the first fetched banner and stamps the media and mina ids; unlike the reward and
     * interstitial paths it does not check material expiry.
     */
    private AdInfo requestBannerAd(AdRequest request) {
        List adInfoList = AdRepository.fetchAds(request, config, AdFormat.Banner);
        if (adInfoList.isEmpty()) {
            SdkErrorType error = SdkErrorType.COMMON_NO_AD_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, request.requestId));
        }
        AdInfo adInfo = (AdInfo) adInfoList.get(0);
        adInfo.mediaId = config.mMediaId;
        adInfo.minaId = request.minaId;
        return adInfo;
    }

    /**
     * Same shape as the reward path: first ad only, a no-ad error on an empty fetch, an init error
     * on expired material.
     */
    private AdInfo requestInterstitialAd(AdRequest request) {
        List adInfoList = AdRepository.fetchAds(request, config, AdFormat.InterstitialAd);

        if (adInfoList.isEmpty()) {
            SdkErrorType error = SdkErrorType.COMMON_NO_AD_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, request.requestId));
        }
        AdInfo adInfo = (AdInfo) adInfoList.get(0);

        if (!isAdValid(adInfo)) {
            SdkErrorType error = SdkErrorType.COMMON_INIT_ERROR;
            throw new RuntimeException(new AdLoadException(error.errorCode.code, error.message, request.requestId));
        }

        adInfo.mediaId = config.mMediaId;
        adInfo.minaId = request.minaId;

        return adInfo;
    }

    // 视频或 html 素材已过期时视为无效
    public static boolean isAdValid(AdInfo adInfo) {
        // Times are compared in seconds: an expireTime of 1500 against a current 2000 seconds
        // gives false, while -1 never expires. A null ad, no material or other material types
        // count as valid.
        boolean valid = true;
        if (adInfo != null && adInfo.materialInfo != null) {
            MaterialInfo materialInfo = adInfo.materialInfo;
            if (MaterialType.values()[materialInfo.materialType] == MaterialType.MaterialType_video
                    && materialInfo.videos.size() > 0) {
                long expiredTime = ((VideoInfo) adInfo.materialInfo.videos.get(0)).expireTime;
                return expiredTime != -1L && expiredTime < System.currentTimeMillis() / 1000L ? false : valid;
            }
            if (MaterialType.values()[materialInfo.materialType] == MaterialType.MaterialType_html
                    && materialInfo.htmls.size() > 0) {
                long expiredTime = ((HtmlInfo) adInfo.materialInfo.htmls.get(0)).expireTime;
                if (expiredTime != -1L && expiredTime < System.currentTimeMillis() / 1000L) {
                    valid = false;
                }
            }
        }
        return valid;
    }

    // 素材类型 5 使用 playable 页面，其余使用标准页面
    public static Intent createAdIntent(Activity activity, AdInfo adInfo) {
        // Orientation 1 selects the landscape activity and any other value the portrait one;
        // renderStyles must be non-null here.
        MaterialInfo materialInfo = adInfo.materialInfo;
        if (materialInfo != null && 5 == materialInfo.materialType) {
            return new Intent(activity,
                    adInfo.renderStyles.orientation != 1 ? Stub_Playable_Portrait_Activity.class
                            : Stub_Playable_Landscape_Activity.class);
        }
        return new Intent(activity,
                adInfo.renderStyles.orientation != 1 ? Stub_Standard_Portrait_Activity.class
                        : Stub_Standard_Landscape_Activity.class);
    }

    /**
     * Reload path for reward video: checks config but, unlike loadRewardVideoAd, not the request
     * throttle, and delivers through RewardVideoLoadListener with the given interaction callback.
     */
    public final void reloadRewardVideoAd(AdRequest request, TapAdNative.RewardVideoAdListener listener,
            AdComponentCache.RewardAdInteractionCallback callback) {
        if (config == null) {
            listener.onError(100004, "SDK 未初始化");
            return;
        }
        AsyncCall.create(() -> requestRewardVideoAdAlt(request))
                .subscribe(new RewardVideoLoadListener(request, listener, this, callback));
    }

    public final void dismissFloatingDialog() {
        // The field is cleared before teardown so a later show or dismiss sees no dialog even if a
        // step below throws.
        FloatingAdDialogFragment floatingDialog = this.floatingDialog;
        this.floatingDialog = null;

        if (floatingDialog == null) {
            return;
        }

        // Each step is isolated so a failure in dismissing or clearing the callback still lets
        // release run.
        try {
            if (floatingDialog.isAdded()) {
                floatingDialog.dismissAllowingStateLoss();
            }
        } catch (Throwable ignored) {
        }
        try {
            floatingDialog.callback = null;
        } catch (Throwable ignored) {
        }
        try {
            floatingDialog.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Starts the interstitial activity for an ad with a non-empty track id, at most once at a time
     * per track id, and bridges its events back through a registered listener.
     */
    public final void showInterstitialAd(Activity activity, AdInfo adInfo, AdRequest request,
            TapInterstitialAd.InterstitialAdInteractionListener listener) {

        if (adInfo == null || adInfo.trackId == null || adInfo.trackId.length() == 0) {
            return;
        }

        // A track id already showing ends the call silently; the mark is set before the activity
        // starts and removed only by onError or onAdClose.
        if (trackIdStates.containsKey(adInfo.trackId)) {
            return;
        }

        RenderStyles renderStyles = adInfo.renderStyles;
        Intent intent = null;
        if (renderStyles != null && renderStyles.orientation == 1) {
            intent = new Intent(activity, Stub_Landscape_Activity.class);
        } else {
            intent = new Intent(activity, Stub_Portrait_Activity.class);
        }

        trackIdStates.put(adInfo.trackId, Boolean.TRUE);

        // The host listener is held weakly, so the registered bridge does not keep it reachable;
        // once it is collected its events are dropped.
        WeakReference<TapInterstitialAd.InterstitialAdInteractionListener> interactionWeakRef = new WeakReference<>(listener);

        AdInteractionListenerHolder.Listener innerAdInteractionListener = new AdInteractionListenerHolder.Listener() {
            @Override
            public void onAdClick() {
                TapInterstitialAd.InterstitialAdInteractionListener current = interactionWeakRef.get();
                if (current != null) {
                    current.onAdClick();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The track id is freed first so the ad can be shown again; the error is reported
                // and onAdError called only while the host listener still exists.
                trackIdStates.remove(adInfo.trackId);
                TapInterstitialAd.InterstitialAdInteractionListener current = interactionWeakRef.get();
                if (current != null) {
                    AdErrorReporter.reportError(new AdLoadException(104001, throwable.getMessage(), request.requestId),
                            null, request.spaceId, AdFormat.InterstitialAd);
                    current.onAdError();
                }
            }

            @Override
            public void onAdClose() {
                trackIdStates.remove(adInfo.trackId);
                TapInterstitialAd.InterstitialAdInteractionListener current = interactionWeakRef.get();
                if (current != null) {
                    current.onAdClose();
                }
            }

            @Override
            public void onAdShow() {
                TapInterstitialAd.InterstitialAdInteractionListener current = interactionWeakRef.get();
                if (current != null) {
                    current.onAdShow();
                }
            }

            @Override
            public void onAdValidShow() {
                TapInterstitialAd.InterstitialAdInteractionListener current = interactionWeakRef.get();
                if (current != null) {
                    current.onAdValidShow();
                }
            }
        };

        Bundle bundle = new Bundle();
        // The bridge is registered in the holder's listeners map under its hash code, which is
        // passed as "c_id"; a hash code of Integer.MIN_VALUE skips both the registration and the
        // extra.
        if (innerAdInteractionListener.hashCode() != Integer.MIN_VALUE) {
            int listenerId = innerAdInteractionListener.hashCode();
            AdInteractionListenerHolder.listeners.put(listenerId, innerAdInteractionListener);
            bundle.putInt("c_id", listenerId);
        }

        // The activity receives the ad info, the request and the ad type string through the
        // extras.
        bundle.putParcelable("data", adInfo);
        bundle.putParcelable("request", request);

        bundle.putString("adType", "InterstitialAd");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Reports a bidding outcome. With no ad, only a loss is sent, to the server loss URL; with an
     * ad, a valid first win-notice URL is needed, and either a win URL or a loss URL is requested
     * and the matching EventTracker event recorded. Missing format, params or URL are only logged.
     */
    @Override
    public final void reportBiddingResult(AdFormat adFormat, boolean isResultBiddingSuccess, AdInfo adInfo, Map<String, Object> params) {

        ServerConfig serverConfig = SdkRuntime.Holder.INSTANCE.serverConfig;
        String mediaId = null;

        // The caller's params map gets media_id added in place, so it must be non-null and
        // mutable; a win with no ad does nothing.
        if (adInfo == null) {
            if (!isResultBiddingSuccess) {
                params.put("media_id", config.mMediaId);
                String resultBiddingUrlString = UrlHelper.appendParams(serverConfig.lossNoticeUrl, params);
                MonitorReporter.report(Collections.singletonList(resultBiddingUrlString), null, null);
            }
            return;
        }

        String errorMessage;
        if (adFormat != null && params != null) {
            List<String> winNoticeUrls = adInfo.winNoticeUrls;
            // Only the first win-notice URL is used, and only if UrlHelper accepts it.
            if (winNoticeUrls != null && winNoticeUrls.size() != 0 && UrlHelper.isValidUrl(adInfo.winNoticeUrls.get(0))) {
                String winNoticeUrl = adInfo.winNoticeUrls.get(0);

                // Any exception while building or sending either notice is swallowed and the
                // method returns without logging.
                try {
                    // fields copies params before the price rewrite below, so it keeps any
                    // expect_cost_price and has no encrypted price of its own; media_id and
                    // space_id are added on top.
                    Map<String, Object> fields = new HashMap<>(params);
                    fields.put("media_id", config.mMediaId);
                    fields.put("space_id", adInfo.spaceId);

                    if (isResultBiddingSuccess) {
                        String REPORT_KEY_EXPECT_COST_PRICE = "expect_cost_price";
                        String REPORT_KEY_PRICE = "price";

                        // In params, expect_cost_price is swapped for an encrypted price, and that
                        // map drives the macro replacement in the win URL while fields becomes its
                        // query parameters.
                        if (params.containsKey(REPORT_KEY_EXPECT_COST_PRICE)) {
                            Object expectCostPrice = params.get(REPORT_KEY_EXPECT_COST_PRICE);
                            params.remove(REPORT_KEY_EXPECT_COST_PRICE);
                            params.put(REPORT_KEY_PRICE, PriceCipher.encrypt(String.valueOf(expectCostPrice)));
                        }

                        // The win URL also carries the ad's track id as dsp_track_id and a fixed
                        // x_code.
                        String REPORT_KEY_DSP_TRACK_ID = "dsp_track_id";
                        fields.put(REPORT_KEY_DSP_TRACK_ID, adInfo.trackId);

                        String REPORT_KEY_X_CODE = "x_code";
                        fields.put(REPORT_KEY_X_CODE, String.valueOf(40207003));

                        String winUrl = UrlHelper.appendParams(UrlHelper.replaceMacros(winNoticeUrl, params), fields);

                        MonitorReporter.report(Collections.singletonList(winUrl), null, null);

                        TrackBackData trackBackData = adInfo.trackBackData;
                        String requestId = trackBackData != null ? trackBackData.requestId : null;

                        double costPriceValue = 0.0;
                        Double winPrice;
                        // Numeric values are taken as is and others parsed from their text; e.g.
                        // "1.5" gives 1.5, while "abc" or a missing key gives null and trackWin
                        // then gets 0.0.
                        Object winPriceObj = fields.get("win_price");
                        if (winPriceObj != null) {
                            if (winPriceObj instanceof Number) {
                                winPrice = ((Number) winPriceObj).doubleValue();
                            } else {
                                try {
                                    winPrice = Double.parseDouble(String.valueOf(winPriceObj));
                                } catch (Throwable t) {
                                    winPrice = null;
                                }
                            }
                        } else {
                            winPrice = null;
                        }

                        Double expectCostPrice;
                        Object expectCostPriceObj = fields.get(REPORT_KEY_EXPECT_COST_PRICE);
                        if (expectCostPriceObj != null) {
                            if (expectCostPriceObj instanceof Number) {
                                expectCostPrice = ((Number) expectCostPriceObj).doubleValue();
                            } else {
                                try {
                                    expectCostPrice = Double.parseDouble(String.valueOf(expectCostPriceObj));
                                } catch (Throwable t) {
                                    expectCostPrice = null;
                                }
                            }
                        } else {
                            expectCostPrice = null;
                        }

                        // price is a price the caller passed, or else the encrypted win price; a
                        // failed encryption leaves it null. A non-string price would throw and end
                        // the report in the outer catch.
                        String price = (String) fields.get(REPORT_KEY_PRICE);
                        if (price == null && winPrice != null) {
                            try {
                                price = PriceCipher.encrypt(String.valueOf(winPrice));
                            } catch (Throwable t) {
                            }
                        }

                        // A media id of "0" or empty from config falls back to the ad's own media
                        // id when that is positive.
                        if (config != null) {
                            mediaId = String.valueOf(config.mMediaId);
                        }
                        if (mediaId == null || mediaId.length() == 0 || "0".equals(mediaId)) {
                            long adMediaId = adInfo.mediaId;
                            if (adMediaId > 0L) {
                                mediaId = String.valueOf(adMediaId);
                            }
                        }

                        EventTracker.getInstance().trackWin(
                                requestId,
                                adInfo.trackId,
                                adFormat,
                                adInfo.spaceId.longValue(),
                                winPrice != null ? winPrice.doubleValue() : costPriceValue,
                                expectCostPrice,
                                price,
                                mediaId);
                    } else {
                        // The loss notice carries all caller params plus, when the ad has track-back
                        // data, the request uuid and id.
                        // It is built from the win-notice URL and the server loss URL.
                        fields.putAll(params);
                        if (adInfo.trackBackData != null) {
                            fields.put("req_uuid", adInfo.trackBackData.requestUuid);
                            fields.put("request_id", adInfo.trackBackData.requestId);
                        }
                        // fields already holds every caller param, so caller values override the
                        // media_id and space_id set above.
                        String lossUrl = UrlHelper.buildLossUrl(winNoticeUrl, serverConfig.lossNoticeUrl, fields);

                        MonitorReporter.report(Collections.singletonList(lossUrl), null, null);

                        TrackBackData trackBackData = adInfo.trackBackData;
                        String requestId = trackBackData != null ? trackBackData.requestId : null;

                        Integer loseReason;
                        // lose_reason converts like the prices; e.g. 2 or "2" gives NO_AD, 7 gives
                        // "7", and a missing or unparsable value gives null, sent to trackLoss as
                        // -1.
                        Object loseReasonObj = fields.get("lose_reason");
                        if (loseReasonObj != null) {
                            if (loseReasonObj instanceof Number) {
                                loseReason = ((Number) loseReasonObj).intValue();
                            } else {
                                try {
                                    loseReason = Integer.parseInt(String.valueOf(loseReasonObj));
                                } catch (Throwable t) {
                                    loseReason = null;
                                }
                            }
                        } else {
                            loseReason = null;
                        }

                        String loseReasonString;
                        if (loseReason == null) {
                            loseReasonString = null;
                        } else {
                            int reason = loseReason;
                            if (reason == 1) {
                                loseReasonString = "LOW_PRICE";
                            } else if (reason == 2) {
                                loseReasonString = "NO_AD";
                            } else if (reason == 101) {
                                loseReasonString = "NOT_COMPETITION";
                            } else if (reason == 10001) {
                                loseReasonString = "OTHER";
                            } else {
                                loseReasonString = String.valueOf(loseReason);
                            }
                        }

                        Double price;
                        // highest_loss_price and adn_id convert the same way and end up null when
                        // missing or unparsable.
                        Object priceObj = fields.get("highest_loss_price");
                        if (priceObj != null) {
                            if (priceObj instanceof Number) {
                                price = ((Number) priceObj).doubleValue();
                            } else {
                                try {
                                    price = Double.parseDouble(String.valueOf(priceObj));
                                } catch (Throwable t) {
                                    price = null;
                                }
                            }
                        } else {
                            price = null;
                        }

                        Integer adnId;
                        Object adnIdObj = fields.get("adn_id");
                        if (adnIdObj != null) {
                            if (adnIdObj instanceof Number) {
                                adnId = ((Number) adnIdObj).intValue();
                            } else {
                                try {
                                    adnId = Integer.parseInt(String.valueOf(adnIdObj));
                                } catch (Throwable t) {
                                    adnId = null;
                                }
                            }
                        } else {
                            adnId = null;
                        }

                        // Without track-back data the mediaId variable is passed in place of a
                        // request uuid.
                        String uuId = trackBackData != null ? trackBackData.requestUuid : mediaId;

                        EventTracker.getInstance().trackLoss(
                                requestId,
                                adInfo.trackId,
                                adFormat,
                                adInfo.spaceId.longValue(),
                                loseReason != null ? loseReason.intValue() : -1,
                                loseReasonString,
                                price,
                                adnId,
                                uuId);
                    }
                } catch (Throwable t) {
                }
                return;
            }
            // Reached only when the win-notice URL is missing or invalid; nothing is sent in that
            // case.
            errorMessage = "reportBiddingResult illegal url";
        } else {
            errorMessage = "reportBiddingResult illegal params";
        }
        TapADLogger.e(errorMessage);
    }

    @Override
    public final void pause() {
        // Setting the flag first makes visibility callbacks return early from now on; every video
        // view in the map is then paused.
        paused = true;
        for (Map.Entry entry : (Set<Map.Entry>) videoViewMap.entrySet()) {
            FeedAdVideoView value = (FeedAdVideoView) entry.getValue();
            if (value != null) {
                value.pause();
            }
        }
    }

    @Override
    public final void resume() {
        // Only clears the flag; in this class videos start again only when the next visibility
        // callback runs onVisibilityChanged.
        paused = false;
    }

    @Override
    public final Context getContext() {
        return contextRef.get();
    }

    @Override
    public final void sendLossNotification(String information, Map<String, Object> params) {
        try {
            TrackBackData trackBackData = AdErrorReporter.parseTrackBackData(information);
            if (trackBackData != null) {
                String requestId = null;
                String uuId = null;
                long spaceId = 0;

                String val = null;
                // An empty request id or uuid is left out; a space id of 0 or more is added, so 0
                // is included.
                if ((val = trackBackData.requestId) != null && val.length() > 0) {
                    requestId = trackBackData.requestId;
                    params.put("request_id", requestId);
                }
                if ((val = trackBackData.requestUuid) != null && val.length() > 0) {
                    uuId = trackBackData.requestUuid;
                    params.put("req_uuid", uuId);
                }
                if ((spaceId = trackBackData.spaceId) >= 0) {
                    params.put("space_id", spaceId);
                }
            } else {
                return;
            }

            reportBiddingResult(AdFormat.Banner, false, null, params);
        } catch (Throwable t) {

        }
    }

}
