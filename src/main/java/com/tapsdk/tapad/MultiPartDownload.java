/*
 * Adds stopWorkers to SingleDownload. It sets the cancel flag, so a running download stops at its
 * next read and one that has not started returns at once.
 */
package com.tapsdk.tapad;

import java.io.File;

/**
 * A download the engine splits over several connections. The engine here fetches each file over
 * one connection, so it keeps none of these; pausing still checks its table first.
 */
public final class MultiPartDownload extends SingleDownload {
    public MultiPartDownload(DownloadRequest request, File file, Callback callback) {
        super(request, file, callback);
    }

    public void stopWorkers() {
        cancelFlag.set(true);
    }
}
