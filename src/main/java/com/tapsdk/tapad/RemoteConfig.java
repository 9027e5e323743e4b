/*
 * A static concurrent map that any thread may write, with a typed read that never throws on a
 * wrong type.
 */
package com.tapsdk.tapad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's remote switches (the server's config values, put into {@link #values} when they
 * arrive). The files read it as get, getValue and getConfig: one getter, getValue.
 */
public final class RemoteConfig {
    public static final Map<String, Object> values = new ConcurrentHashMap<>();

    /** The value under key when it has the given type, else the default. */
    public static <T> T getValue(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        // A missing key gives null, which isInstance rejects, so the default comes back. No
        // conversion is done either, so an Integer asked for as Long also gives the default.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }
}
