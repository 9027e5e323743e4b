/*
 * Posts runnables to one shared Handler on the main looper, so they run later on the UI thread in
 * posting order.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread (DownloadPresenter calls it MainThreadRunner).
 */
public final class MainThreadExecutor {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        handler.post(r);
    }
}
