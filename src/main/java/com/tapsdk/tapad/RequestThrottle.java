/*
 * Keeps one timestamp per format and space, in a map guarded by the class lock.
 */
package com.tapsdk.tapad;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Refuses a load of the same format and space within the second after the last accepted one.
 */
public final class RequestThrottle {
    public static final long INTERVAL_MS = 1000L;
    private static final Map<String, Long> lastRequest = new HashMap<>();

    public static synchronized boolean isAllowed(AdFormat format, String spaceId) {
        String key = format + "_" + spaceId;
        long now = SystemClock.elapsedRealtime();
        Long last = lastRequest.get(key);
        // A refused call stores nothing, so the window runs from the last accepted call: with
        // calls every 600 ms, only those at 0, 1200 and 2400 ms pass.
        if (last != null && now >= last && now - last < INTERVAL_MS) {
            return false;
        }
        lastRequest.put(key, now);
        return true;
    }
}
