package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs a load in the background and hands its result or failure to a listener on the main thread.
 * A RuntimeException that wraps an Exception reaches the listener as that Exception.
 */
public final class AsyncCall {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface LoadListener<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    public interface Mapper<A, B> {
        B map(A value);
    }

    public static final class Pending<T> {
        public final Callable<T> source;

        Pending(Callable<T> source) {
            this.source = source;
        }

        public void subscribe(LoadListener<T> listener) {
            app.util.BackgroundExecutor.executor.execute(() -> {
                try {
                    T result = source.call();
                    mainHandler.post(() -> listener.onSuccess(result));
                } catch (Exception e) {
                    Exception error = e instanceof RuntimeException && e.getCause() instanceof Exception
                            ? (Exception) e.getCause() : e;
                    mainHandler.post(() -> listener.onFailure(error));
                }
            });
        }
    }

    public static <T> Pending<T> create(Callable<T> source) {
        return new Pending<>(source);
    }

    public static <A, B> Pending<B> map(Callable<A> source, Mapper<A, B> mapper) {
        return new Pending<>(() -> mapper.map(source.call()));
    }
}
