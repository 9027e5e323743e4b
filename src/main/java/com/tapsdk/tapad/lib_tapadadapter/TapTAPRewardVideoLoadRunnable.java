/*
 * Loads one TapAD reward video per request through the loader that TapTAPManagerHolder built at
 * start. loadAd fails at once when TapAD isn't started. Otherwise it builds an AdRequest from the
 * configured network space id and the request's user, reward and size fields. TapAD's callbacks
 * then answer the listener: an error becomes a load failure, and the loaded ad becomes a one-item
 * success list.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc.IAdLoadListener;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.model.AdLoadRunnable;

import java.util.Collections;

/**
 * Loads a TapAD reward video for one ad code. TapAD reports one load twice (loaded, then cached);
 * the loaded ad goes on once, as the mediation layer's reward video.
 */
public class TapTAPRewardVideoLoadRunnable extends AdLoadRunnable<DirichletRewardVideoInnerAd> {

    @Override
    protected void loadAd(@NonNull Context context, @NonNull DirichletAdRequest request,
                          @NonNull IAdLoadListener<DirichletRewardVideoInnerAd> listener) {
        TapAdNative tapAdNative = TapTAPManagerHolder.tapAdNative;
        // Null until TapTAPManagerHolder.init has run startTapAd in this process.
        if (tapAdNative == null) {
            listener.onLoadFail(-1, "TapAD is not started");
            return;
        }
        // The configured space id must parse as a long, or this throws NumberFormatException
        // before any load starts.
        AdRequest adRequest = new AdRequest.Builder()
                .withSpaceId(Long.parseLong(config.getNetworkSpaceId()))
                .withUserId(request.userId)
                .withRewardName(request.rewardName)
                .withRewardAmount(request.rewardAmount)
                .withExtra1(request.extra1)
                .withExpressViewAcceptedSize(request.expressViewAcceptedWidth, request.expressViewAcceptedHeight)
                .build();
        tapAdNative.loadRewardVideoAd(adRequest, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                listener.onLoadFail(errorCode, message);
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                // The wrapper registers itself on the ad, so the ad's events flow through it from
                // here on.
                listener.onLoadSuccess(Collections.singletonList(new TapTAPRewardVideoInnerAd(ad, request)));
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
            }
        });
    }
}
