/*
 * Lazily creates one shared HandlerThread with a Handler on its looper. Double-checked locking on
 * the volatile instance ensures only one thread is started, even when getInstance is called
 * concurrently.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The download manager's worker: work posted to its handler runs one at a time, in order.
 */
public final class WorkerThread {
    private static volatile WorkerThread instance;

    public final HandlerThread thread;
    public final Handler handler;

    private WorkerThread() {
        // The thread must be started before getLooper is called, or there is no looper to bind the
        // handler to.
        thread = new HandlerThread("tapad-download");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static WorkerThread getInstance() {
        if (instance == null) {
            synchronized (WorkerThread.class) {
                if (instance == null) {
                    instance = new WorkerThread();
                }
            }
        }
        return instance;
    }
}
