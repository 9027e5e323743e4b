/*
 * A singleton front for observability events. Every trackX method builds a params map through
 * TrackParamsBuilder from the request, track id, ad format and event details, then passes it with
 * a fixed event id to track. track logs it at info level, but only while enabled is true. No state
 * beyond that flag is kept between calls.
 */
package com.tapsdk.tapad;

import android.util.Log;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's observability events (the files also call it ObservabilityManager and Analytics).
 * Each event is written to the log under the tag "TapADEvent" as its id and its params; the
 * analytics upload belongs to the server side.
 */
public final class EventTracker {
    public static final String TAG = "TapADEvent";
    private static final EventTracker INSTANCE = new EventTracker();

    /**
     * Volatile, so switching tracking off from one thread silences calls on every other thread
     * right away.
     */
    public volatile boolean enabled = true;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(String eventId, Map params) {
        if (enabled) {
            // The params are copied before printing, and a null map prints as {}.
            Log.i(TAG, eventId + " " + (params == null ? "{}" : new HashMap<>(params)));
        }
    }

    public void track(String eventId, int level) {
        // Shortcut for events whose only param is a level number.
        track(eventId, new TrackParamsBuilder().put(level, "level").build());
    }

    public void trackUserClick(String requestId, String trackId, AdFormat adFormat, Map params) {
        // Caller params are added last, after the request, track id and format fields.
        track("user_click", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(adFormat).putAll(params).build());
    }

    public void trackDeepLinkAttempt(String requestId, String trackId, String link) {
        // The three deep-link events share the request, track id and link; only a failure adds a
        // reason, and the event id tells them apart.
        track("deeplink_attempt", new TrackParamsBuilder().requestId(requestId).trackId(trackId).put(link, "link").build());
    }

    public void trackDeepLinkSuccess(String requestId, String trackId, String link) {
        track("deeplink_success", new TrackParamsBuilder().requestId(requestId).trackId(trackId).put(link, "link").build());
    }

    public void trackDeepLinkFailure(String requestId, String trackId, String link, String reason) {
        track("deeplink_failure", new TrackParamsBuilder().requestId(requestId).trackId(trackId).put(link, "link").put(reason, "reason").build());
    }

    public void trackInteractionPosition(String requestId, String trackId, String miniAppId, String miniUserName,
                                         String miniPath, String miniPackage, String position) {
        // Records where an interaction happened, together with the mini-program fields the caller
        // passes in.
        track("interaction_position", new TrackParamsBuilder().requestId(requestId).trackId(trackId)
                .put(miniAppId, "mini_app_id").put(miniUserName, "mini_user_name").put(miniPath, "mini_path")
                .put(miniPackage, "mini_package").put(position, "position").build());
    }

    public void trackLaunchFallback(String requestId, String trackId, String reason, String next) {
        track("launch_fallback", new TrackParamsBuilder().requestId(requestId).trackId(trackId).put(reason, "reason").put(next, "next").build());
    }

    public void trackValidShow(String requestId, String trackId, int visibleType, long visibleTime, Map params) {
        // Visible type and time are added before the caller's params in the build chain.
        track("valid_show", new TrackParamsBuilder().requestId(requestId).trackId(trackId)
                .put(visibleType, "visible_type").put(visibleTime, "visible_time").putAll(params).build());
    }

    public void trackShow(AdFormat adFormat, AdInfo adInfo, Map params) {
        // Unlike the other events, this starts from the ad's own params built from adInfo, then
        // adds the format and the caller's params.
        track("show", new TrackParamsBuilder().putAll(TrackParamsBuilder.build(adInfo)).adType(adFormat).putAll(params).build());
    }

    public void trackImpression(String requestId, String trackId, Map params) {
        track("impression", new TrackParamsBuilder().requestId(requestId).trackId(trackId).putAll(params).build());
    }

    public void trackClose(String requestId, String trackId, AdFormat adFormat, String closeType, String closeArea, Map params) {
        // Close type and area record how the ad was dismissed, alongside the request, track id and
        // format.
        track("close", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(adFormat)
                .put(closeType, "close_type").put(closeArea, "close_area").putAll(params).build());
    }

    public void trackClick(String requestId, String trackId, AdFormat adFormat, Map params) {
        track("click", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(adFormat).putAll(params).build());
    }

    public void trackWin(String requestId, String trackId, AdFormat adFormat, long spaceId, double winPrice,
                         Double expectCostPrice, String price, String mediaId) {
        // The expected cost price is a boxed Double and so may be null, unlike the primitive win
        // price and space id.
        track("bid_win", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(adFormat)
                .put(spaceId, "space_id").put(winPrice, "win_price").put(expectCostPrice, "expect_cost_price")
                .put(price, "price").put(mediaId, "media_id").build());
    }

    public void trackLoss(String requestId, String trackId, AdFormat adFormat, long spaceId, int loseReason,
                          String loseReasonName, Double highestLossPrice, Integer adnId, String requestUuid) {
        // Highest loss price and adn id are boxed and may be null; the request UUID is stored
        // under the key req_uuid.
        track("bid_loss", new TrackParamsBuilder().requestId(requestId).trackId(trackId).adType(adFormat)
                .put(spaceId, "space_id").put(loseReason, "lose_reason").put(loseReasonName, "lose_reason_name")
                .put(highestLossPrice, "highest_loss_price").put(adnId, "adn_id").put(requestUuid, "req_uuid").build());
    }
}
