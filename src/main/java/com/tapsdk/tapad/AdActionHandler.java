/*
 * Callback contract for ad clicks: the implementer gets the hosting activity, the ad, free-form
 * extras and a tag naming the tapped element.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

/**
 * Handles a click on an ad page; source names what was tapped (e.g. "notification", "button").
 */
public interface AdActionHandler {
    void onAdClick(Activity activity, AdInfo adInfo, Map<String, Object> extras, String source);
}
