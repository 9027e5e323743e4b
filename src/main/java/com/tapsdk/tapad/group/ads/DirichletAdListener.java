/*
 * Event callbacks from an adapter about one ad. Every method has an empty default, so a listener
 * overrides only what it needs, and an adapter may call any method without checking.
 * RewardVideoHost implements this interface to turn inner-ad events into reward video callbacks.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * What a network adapter reports about one of its ads; the group hands it on to the listener the
 * app set on the ad (DirichletAd.setAdListener). Every method is optional.
 */
public interface DirichletAdListener {
    default void codebitGetView(DirichletAd ad, View view) {}

    default void codebitShow(DirichletAd ad, Activity activity) {}

    default void onShow(DirichletAd ad, View view) {}

    default void onClick(DirichletAd ad, View view, Map<String, Object> extra) {}

    default void onClose(DirichletAd ad) {}

    default void onRenderSuccess(DirichletAd ad, View view, float width, float height) {}

    default void onRenderFail(DirichletAd ad, View view, int code, String message) {}

    default void onVideoInit(DirichletAd ad) {}

    default void onVideoPrepared(DirichletAd ad) {}

    default void onVideoStart(DirichletAd ad) {}

    default void onVideoPause(DirichletAd ad) {}

    default void onVideoComplete(DirichletAd ad, long duration) {}

    default void onVideoError(DirichletAd ad, int code, String message) {}

    default void onValidShow(DirichletAd ad) {}

    default void onSkippedVideo(DirichletAd ad) {}
}
