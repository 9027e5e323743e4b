/*
 * A process-wide publish/subscribe hub. subscribe registers a listener for a class and returns a
 * Subscription that can cancel it. post queues delivery on the main looper, where every live
 * subscription whose type matches the event is called in subscription order.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's one event bus (InstallTracker calls it EventHub). post may be called from any thread;
 * listeners of the event's class (or a superclass) receive it on the main thread.
 */
public final class EventBus {
    public static final EventBus Hub = new EventBus();

    public final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onReceive(Object event);
    }

    public interface Cancellable {
        boolean isCancelled();

        void cancel();
    }

    public final class Subscription implements Cancellable {
        public final Class<?> type;
        public final Listener listener;
        public volatile boolean cancelled;

        Subscription(Class<?> type, Listener listener) {
            this.type = type;
            this.listener = listener;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            // The cancelled flag is set first because a dispatch already iterating a snapshot of
            // the list may still reach this subscription.
            subscriptions.remove(this);
        }
    }

    public Subscription subscribe(Class<?> type, Listener listener) {
        Subscription s = new Subscription(type, listener);
        subscriptions.add(s);
        return s;
    }

    public void post(final Object event) {
        mainHandler.post(() -> {
            for (Subscription s : subscriptions) {
                // isInstance matches subclasses and interfaces, so subscribing to Object receives
                // everything; a null event matches nothing.
                if (!s.cancelled && s.type.isInstance(event)) {
                    s.listener.onReceive(event);
                }
            }
        });
    }
}
