package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

/** Where an ad hands its bidding result (win or loss notice) to its loader. */
public interface BiddingListener {
    void onBiddingResult(AdFormat adFormat, boolean isResultBiddingSuccess, AdInfo adInfo, Map<String, Object> params);
}
