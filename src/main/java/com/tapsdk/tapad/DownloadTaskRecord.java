/*
 * Per-ad download state shared across threads: state and progress are volatile so readers on other
 * threads see updates, while the timer fields are plain.
 */
package com.tapsdk.tapad;

import android.os.SystemClock;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * One ad's download as AdDownloadManager tracks it: state, progress and the time spent
 * downloading (startTime below zero while the clock is stopped).
 */
public final class DownloadTaskRecord {
    public volatile AdDownloadManager.DownloadState state = AdDownloadManager.DownloadState.IDLE;
    public ApkDownloadTask downloadTask;
    public final AdFormat adFormat;
    public final AdInfo adInfo;
    public final String key;
    public volatile int progress;
    public long startTime = -1;
    public long duration;

    public DownloadTaskRecord(AdFormat adFormat, AdInfo adInfo, String key) {
        this.adFormat = adFormat;
        this.adInfo = adInfo;
        this.key = key;
    }

    /**
     * Adds the time since startTime to duration and stops the clock. For example, startTime 1000
     * and now 4000 add 3000 ms; a second call adds nothing because startTime is then -1.
     */
    public void updateDuration() {
        if (startTime >= 0) {
            duration += SystemClock.elapsedRealtime() - startTime;
        }
        startTime = -1;
    }
}
