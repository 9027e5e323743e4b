/*
 * Holds the context, ad and click handler for a reward page. getTrackingExtras builds the params
 * from the ad through TrackParamsBuilder again on each call.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

/**
 * The reward page's ad and where its clicks go.
 */
public final class RewardAdPresenter {
    public final Context context;
    public final AdInfo adInfo;
    public final AdActionHandler actionHandler;

    public RewardAdPresenter(Context context, AdInfo adInfo, AdActionHandler actionHandler) {
        this.context = context;
        this.adInfo = adInfo;
        this.actionHandler = actionHandler;
    }

    /** The params every click of this page is tracked with. */
    public Map<String, Object> getTrackingExtras() {
        return TrackParamsBuilder.build(adInfo);
    }
}
