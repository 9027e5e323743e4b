/*
 * Derives the key directly from the ad's app info; an ad without app info has a null key, so
 * callers must handle it.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The key of an ad's download: its package name. It keys the download tasks and names the APK
 * file (DownloadPresenter calls it PackageNames.of).
 */
public final class TaskKeys {
    public static String keyOf(AdInfo adInfo) {
        return adInfo.appInfo == null ? null : adInfo.appInfo.packageName;
    }
}
