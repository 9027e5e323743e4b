/*
 * Static helpers that read an AdInfo's app details for download tracking. Each one tolerates a
 * missing appInfo, but unlike shouldTrack they expect a non-null adInfo.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * The common params of the download tracking events. An ad without track-back data is not
 * tracked.
 */
public final class DownloadTrackingHelper {
    public static boolean shouldTrack(AdInfo adInfo) {
        return adInfo != null && adInfo.trackBackData != null;
    }

    public static HashMap baseParams(AdInfo adInfo) {
        HashMap params = new HashMap();
        // The app name is added only when present, so the map may be empty.
        if (adInfo.appInfo != null && adInfo.appInfo.appName != null) {
            params.put("app_name", adInfo.appInfo.appName);
        }
        return params;
    }

    public static String packageName(AdInfo adInfo) {
        return adInfo.appInfo == null ? null : adInfo.appInfo.packageName;
    }

    public static Object appSize(AdInfo adInfo) {
        // Falls back to 0L when the ad has no appInfo; the result is boxed into an Object either
        // way.
        return adInfo.appInfo == null ? 0L : adInfo.appInfo.fileSize;
    }
}
