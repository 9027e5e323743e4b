/*
 * Every task passed to syncExecute runs on one shared worker thread; the call returns at once and
 * does not wait for the task.
 */
package com.tapsdk.tapad.group.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's background work one task at a time, in the order it is handed over. */
public final class ThreadManager {
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    public static void syncExecute(Runnable task) {
        serialExecutor.execute(task);
    }
}
