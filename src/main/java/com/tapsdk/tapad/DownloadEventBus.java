/*
 * Routes each DownloadEvent by its id. post records it as the id's latest event, then either runs
 * the subscribed handler through the WorkerThread's handler or, if no handler is subscribed, holds
 * the event until subscribe takes it.
 */
package com.tapsdk.tapad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries engine events to the one handler of their download id, on the download worker thread.
 * An event for an id with no handler yet is kept (the latest one) and handed over on subscribe.
 */
public final class DownloadEventBus {
    private static final DownloadEventBus INSTANCE = new DownloadEventBus();

    public interface Handler {
        void onEvent(DownloadEvent event);
    }

    /**
     * One handler per id; subscribing again with the same key replaces the earlier handler.
     */
    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Map<String, DownloadEvent> lastEvents = new ConcurrentHashMap<>();
    /**
     * Holds at most one event per id, so events posted before anyone subscribes overwrite each
     * other and only the newest is delivered.
     */
    public final Map<String, DownloadEvent> pendingEvents = new ConcurrentHashMap<>();

    public static DownloadEventBus getInstance() {
        return INSTANCE;
    }

    public void post(DownloadEvent event) {
        lastEvents.put(event.id, event);
        Handler handler = handlers.get(event.id);
        if (handler == null) {
            pendingEvents.put(event.id, event);
            return;
        }
        WorkerThread.getInstance().handler.post(() -> handler.onEvent(event));
    }

    public void subscribe(String key, Handler handler) {
        handlers.put(key, handler);
        DownloadEvent pending = pendingEvents.remove(key);
        if (pending != null) {
            WorkerThread.getInstance().handler.post(() -> handler.onEvent(pending));
        }
    }
}
