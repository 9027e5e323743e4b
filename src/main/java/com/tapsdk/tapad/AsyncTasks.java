package com.tapsdk.tapad;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The one async task helper: runs a Callable on an executor and hands its result or error to a
 * TaskCallback on that thread.
 */
public final class AsyncTasks {
    public static final Executor backgroundExecutor = app.util.BackgroundExecutor.executor;

    public static final class CallableTask<T> {
        public final Callable<T> callable;

        public CallableTask(Callable<T> callable) {
            this.callable = callable;
        }

        public void execute(Executor executor, TaskCallback callback) {
            executor.execute(() -> {
                Object result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    if (callback != null) callback.onError(e);
                    return;
                }
                if (callback != null) callback.onSuccess(result);
            });
        }
    }
}
