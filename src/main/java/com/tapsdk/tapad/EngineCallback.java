/*
 * Bridges the SingleDownload engine to the DownloadEventBus. Each callback fills a
 * DownloadEvent.Builder with this download's id and posts it, so handlers see the engine's
 * lifecycle as numbered event types.
 */
package com.tapsdk.tapad;

import java.io.File;

/**
 * Turns one download's engine callbacks into DownloadEvents on the DownloadEventBus.
 */
public final class EngineCallback implements SingleDownload.Callback {
    public final String id;

    public EngineCallback(String id) {
        this.id = id;
    }

    private void post(DownloadEvent.Builder builder) {
        DownloadEventBus.getInstance().post(new DownloadEvent(builder));
    }

    @Override
    public void onStart(long downloadedBytes, long totalBytes) {
        // A start with bytes already on disk is a restart from a partial file: 0 bytes gives type
        // 0, and 4096 bytes gives type 3.
        DownloadEvent.Builder b = new DownloadEvent.Builder(downloadedBytes > 0 ? 3 : 0, id);
        b.downloadedBytes = downloadedBytes;
        b.totalBytes = totalBytes;
        post(b);
    }

    @Override
    public void onProgress(int progress, long downloadedBytes, long totalBytes, double speed) {
        DownloadEvent.Builder b = new DownloadEvent.Builder(1, id);
        b.progress = progress;
        b.downloadedBytes = downloadedBytes;
        b.totalBytes = totalBytes;
        b.speed = speed;
        post(b);
    }

    public void onPaused() {
        post(new DownloadEvent.Builder(2, id));
    }

    @Override
    public void onComplete(File file) {
        DownloadEvent.Builder b = new DownloadEvent.Builder(5, id);
        b.progress = 100;
        // Both sizes come from the finished file's length, which File.length reports as 0 if the
        // file does not exist.
        b.downloadedBytes = file.length();
        b.totalBytes = file.length();
        post(b);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        DownloadEvent.Builder b = new DownloadEvent.Builder(7, id);
        b.errorCode = errorCode;
        b.errorMessage = errorMessage;
        post(b);
    }
}
