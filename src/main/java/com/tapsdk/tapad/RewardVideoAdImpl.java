/*
 * Wraps one loaded rewarded-video ad. Price and expiry come from its AdInfo, bidding win and loss
 * reports go to the FeedAdManager, and showing starts the intent built by
 * FeedAdManager.createAdIntent. Showing also creates a callback that turns each playback event
 * into EventTracker reports and then into a call on the app's listener. That callback is stored in
 * AdComponentCache.callbacks under its hash code, which is sent in the intent as c_id beside the
 * ad and the request. dispose drops the listener and that cache entry.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;
import java.util.Map;

public final class RewardVideoAdImpl implements TapRewardVideoAd {
    public final FeedAdManager adLoader;
    public final AdInfo adInfo;
    public final AdRequest request;
    public RewardAdInteractionListener listener;
    /**
     * Integer.MIN_VALUE means no callback is registered; a real id is the callback's hash code,
     * set in showRewardVideoAd.
     */
    public int cacheId = Integer.MIN_VALUE;

    public RewardVideoAdImpl(AdRequest request, FeedAdManager adLoader, AdInfo adInfo) {
        this.adLoader = adLoader;
        this.adInfo = adInfo;
        this.request = request;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        // Clearing the listener silences later events, because every callback event rereads this
        // field; the cache entry is removed only if one was registered.
        listener = null;
        if (cacheId != Integer.MIN_VALUE) {
            AdComponentCache.callbacks.remove(cacheId);
        }
    }

    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }

    @Override
    public boolean isValid() {
        // expireTime is in seconds and the clock in milliseconds, so it is scaled by 1000 in long
        // arithmetic; expireTime 100 stays valid while the clock reads below 100000.
        return adInfo.expireTime * 1000L > DensityUtils.currentTimeMillis();
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        // Win and loss go through the same loader call and differ only in the boolean flag.
        adLoader.reportBiddingResult(AdFormat.RewardedAd, true, adInfo, map);
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        adLoader.reportBiddingResult(AdFormat.RewardedAd, false, adInfo, map);
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // When AdShowGuard refuses this track id, no activity is started and no callback is
        // registered.
        if (!AdShowGuard.canShow(AdFormat.RewardedAd, adInfo.trackId)) return;

        Intent intent = FeedAdManager.createAdIntent(activity, adInfo);
        AdComponentCache.RewardAdInteractionCallback callback = new AdComponentCache.RewardAdInteractionCallback() {
            // Counts change-ad requests made during this showing; each reload request carries the
            // running count.
            private volatile int changeAdCount = 0;
            private volatile TapRewardVideoAd rewardVideoAd;
            // When the ad showed: the start of the view duration reported on close.
            private volatile long showTime;

            @Override
            public void setRewardVideoAd(TapRewardVideoAd rewardVideoAd) {
                this.rewardVideoAd = rewardVideoAd;
            }

            @Override
            public void onAdValidShow(ValidShowEvent event) {
                int visibleType = event.visibleType;
                long visibleTime = event.visibleTime;

                final Map<String, Object> visibility = new HashMap<>();
                visibility.put("visibility_pixels", 0);
                // Extras are merged after the default, so an extras entry named visibility_pixels
                // replaces the 0.
                HashMap<String, Object> map = new HashMap<>(visibility);
                map.putAll(event.extras);

                EventTracker.getInstance().trackValidShow(request.requestId, adInfo.trackId, visibleType, visibleTime, map);

                // Read into a local once, so a dispose between the null check and the call cannot
                // clear it mid-use.
                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null) listener.onAdValidShow(rewardVideoAd);
            }

            @Override
            public void onAdShow(ShowEvent event) {
                // Recorded so onAdClose can report view_duration as the time elapsed since this
                // show.
                showTime = System.currentTimeMillis();
                HashMap<String, Object> map = new HashMap<>();
                map.putAll(event.showExtras);

                AdFormat format = event.format;
                // Without an explicit format, the ad's template type decides: 5 is reported as an
                // interstitial, anything else or missing material info as a rewarded ad.
                if (format == null) {
                    boolean isInterstitial = adInfo != null && adInfo.materialInfo != null && adInfo.materialInfo.templateType == 5;
                    format = isInterstitial ? AdFormat.InterstitialAd : AdFormat.RewardedAd;
                }

                EventTracker.getInstance().trackShow(format, adInfo, map);

                // incentiveTime is sent scaled by 1000 as video_duration and raw as
                // incentive_time; 30 gives 30000 and 30.
                HashMap<String, Object> videoParams = new TrackParamsBuilder()
                        .requestId(request.requestId)
                        .trackId(adInfo.trackId)
                        .put(adInfo.incentiveTime * 1000, "video_duration")
                        .put(adInfo.incentiveTime, "incentive_time")
                        .build();
                EventTracker.getInstance().track("74667fb5", videoParams);

                HashMap<String, Object> impressionParams = new HashMap<>();
                impressionParams.putAll(event.impressionExtras);

                EventTracker.getInstance().trackImpression(request.requestId, adInfo.trackId, impressionParams);

                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null) listener.onAdShow(rewardVideoAd);
            }

            @Override
            public void onPlayComplete() {
                HashMap<String, Object> map = new TrackParamsBuilder()
                        .requestId(request.requestId)
                        .trackId(adInfo.trackId)
                        .put(adInfo.incentiveTime * 1000, "duration")
                        .put(true, "is_finished")
                        .build();
                EventTracker.getInstance().track("8d40cabd", map);

                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null) listener.onVideoComplete(rewardVideoAd);
            }

            @Override
            public void onPlayError() {
                // Playback errors always report error_code -1 with a fixed message; no underlying
                // cause is passed on.
                HashMap<String, Object> map = new TrackParamsBuilder()
                        .requestId(request.requestId)
                        .trackId(adInfo.trackId)
                        .put(-1, "error_code")
                        .put("Video playback error", "error_message")
                        .build();
                EventTracker.getInstance().track("96d750ac", map);

                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null) listener.onVideoError(rewardVideoAd);
            }

            @Override
            public void onChangeAd(ChangeAdEvent event) {
                changeAdCount++;
                // The replacement request copies the placement, reward, user, query and size
                // fields of the original and marks itself as a change-ad load with the current
                // count, so the first change sends 1.
                AdRequest changeRequest = new AdRequest.Builder()
                        .withSpaceId(request.spaceId)
                        .withExtra1(request.extra1)
                        .withRewardName(request.rewardName)
                        .withRewardAmount(request.rewardAmount)
                        .withUserId(request.userId)
                        .withQuery(request.query)
                        .withExpressViewAcceptedSize(request.expressViewAcceptedWidth, request.expressViewAcceptedHeight)
                        .withFromChangeAd(true)
                        .withChangeAdTimes(changeAdCount)
                        .build();

                // This callback is passed along with the reload, and the new ad is shown in the
                // same activity as soon as it loads.
                adLoader.reloadRewardVideoAd(changeRequest, new TapAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int error, String reason) {
                        // A failed reload tells the UI through the event's callback, if there is
                        // one, and sends a loss notification carrying lose_reason 2 and the error
                        // reason.
                        ChangeAdEvent.Callback cb = event.callback;
                        if (cb != null) cb.onFailure();
                        HashMap<String, Object> exParams = new HashMap<>();
                        exParams.put("lose_reason", 2);
                        adLoader.sendLossNotification(reason, exParams);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TapRewardVideoAd newRewardVideoAd) {
                        newRewardVideoAd.showRewardVideoAd(activity);
                        ChangeAdEvent.Callback cb = event.callback;
                        if (cb != null) cb.onSuccess();
                    }

                    @Override
                    public void onRewardVideoCached(TapRewardVideoAd newRewardVideoAd) {}
                }, this);
            }

            @Override
            public void onSkip() {
                // skip_time is the wall-clock moment of the skip; played_duration is always sent
                // as 0.
                HashMap<String, Object> map = new TrackParamsBuilder()
                        .requestId(request.requestId)
                        .trackId(adInfo.trackId)
                        .put(System.currentTimeMillis(), "skip_time")
                        .put(0, "played_duration")
                        .build();
                EventTracker.getInstance().track("125ba1c3", map);

                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null) listener.onSkippedVideo(rewardVideoAd);
            }

            @Override
            public void onAdClose(CloseEvent info) {
                HashMap<String, Object> map = new HashMap<>();
                // Extras are merged after view_duration, so an extras entry with that name
                // overrides it.
                map.put("view_duration", System.currentTimeMillis() - showTime);
                if (info != null) map.putAll(info.extras);

                // A null CloseEvent is reported as a manual close through the close button.
                String closeType = info != null ? info.closeType : "user_manual";
                String closeArea = info != null ? info.closeArea : "close_button";

                EventTracker.getInstance().trackClose(request.requestId, adInfo.trackId,
                        (adInfo.materialInfo != null && adInfo.materialInfo.templateType == 5)
                                ? AdFormat.InterstitialAd : AdFormat.RewardedAd,
                        closeType, closeArea, map);

                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null) listener.onAdClose(rewardVideoAd);
            }

            @Override
            public void onRewardVerify(int rewardAmount, String rewardName) {
                // The reward is tracked with verification_code 0, and the listener is told the
                // reward is verified, with code 0 and an empty message.
                HashMap<String, Object> map = new TrackParamsBuilder()
                        .requestId(request.requestId)
                        .trackId(adInfo.trackId)
                        .put(rewardAmount, "reward_amount")
                        .put(rewardName, "reward_name")
                        .put(0, "verification_code")
                        .build();
                EventTracker.getInstance().track("5b64249d", map);

                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null)
                    listener.onRewardVerify(rewardVideoAd, true, rewardAmount, rewardName, 0, "");
            }

            @Override
            public void onAdClick(ClickInfo info) {
                // Click tracking runs only when trackBackData is present; the listener below is
                // notified either way.
                if (adInfo.trackBackData != null) {
                    if (info == null) {
                        // A null ClickInfo is replaced by one built from Builder(3) with area
                        // video_area.
                        ClickInfo.Builder builder = new ClickInfo.Builder(3);
                        builder.area = "video_area";
                        info = new ClickInfo(builder);
                    }

                    // template type 5 is reported as an interstitial
                    boolean isInterstitial =
                            (adInfo.materialInfo != null) &&
                                    (adInfo.materialInfo.templateType == 5);

                    AdFormat adFormat = isInterstitial ? AdFormat.InterstitialAd : AdFormat.RewardedAd;

                    HashMap<String, Object> map = new HashMap<>();
                    // An explicit clickArea or clickType wins. Otherwise interstitials map source
                    // 0, 1 and 3 to fixed names, while rewarded ads take the area from
                    // AdInteractionUtils and the type ad_content for source 3 or interaction for
                    // any other.
                    map.put("click_area", !TextUtils.isEmpty(info.clickArea) ? info.clickArea :
                            (isInterstitial
                                    ? (info.sourceType == 0 ? "button"
                                            : info.sourceType == 1 ? "hot_zone"
                                            : info.sourceType == 3 ? "drawer_area"
                                            : "unknown_area")
                                    : AdInteractionUtils.getClickAreaName(info.sourceType)));
                    map.put("click_type", !TextUtils.isEmpty(info.clickType) ? info.clickType :
                            (isInterstitial
                                    ? (info.sourceType == 0 ? "navigate"
                                            : info.sourceType == 1 ? "hot_area"
                                            : info.sourceType == 3 ? "drawer_content"
                                            : "unknown")
                                    : (info.sourceType == 3 ? "ad_content" : "interaction")));
                    map.put("source_type", info.sourceType);
                    // Ad-level tracking fields are merged after the click fields and may overwrite
                    // them; extras are merged last and override everything.
                    map.putAll(TrackParamsBuilder.build(adInfo));
                    if (isInterstitial && !TextUtils.isEmpty(info.playableType)) {
                        map.put("playable_type", info.playableType);
                    }
                    if (!info.extras.isEmpty()) {
                        map.putAll(info.extras);
                    }
                    EventTracker.getInstance().trackClick(request.requestId, adInfo.trackId, adFormat, map);
                }

                TapRewardVideoAd.RewardAdInteractionListener listener = RewardVideoAdImpl.this.listener;
                if (listener != null) listener.onAdClick(rewardVideoAd);
            }
        };

        // Set before registering, so every event can hand this ad to the listener.
        callback.setRewardVideoAd(this);
        Bundle bundle = new Bundle();
        // The sentinel is excluded: a callback whose hash code equals Integer.MIN_VALUE is not
        // cached and no c_id is sent, so dispose then has nothing to remove.
        if (callback.hashCode() != Integer.MIN_VALUE) {
            cacheId = callback.hashCode();
            AdComponentCache.callbacks.put(cacheId, callback);
            bundle.putInt("c_id", cacheId);
        }
        // The ad info and the request travel with the callback id as parcelables in the same
        // bundle.
        bundle.putParcelable("data", adInfo);
        bundle.putParcelable("request", request);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }
}
