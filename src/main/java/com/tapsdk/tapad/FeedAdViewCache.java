/*
 * Two static weak-keyed maps, so an entry disappears once its key object is no longer strongly
 * reachable.
 */
package com.tapsdk.tapad;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The feed ads' views and view states, shared by every loader.
 */
public final class FeedAdViewCache {
    public static final Map<Object, Object> adViews = new WeakHashMap<>();
    public static final Map<Object, Object> adStates = new WeakHashMap<>();
}
