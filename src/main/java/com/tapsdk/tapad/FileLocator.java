/*
 * Builds the APK path from the download directory and the ad's task key, without checking that the
 * file exists.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * Where an ad's downloaded APK is: the file AdDownloadManager writes.
 */
public final class FileLocator {
    public static File locate(Context context, AdInfo adInfo) {
        return new File(ApkDownloadTask.dir(context), TaskKeys.keyOf(adInfo));
    }
}
