/*
 * Keeps string settings in a concurrent map, so any thread can set them, and turns them into a
 * flat JSON object of string values.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Settings the media sets for every network (such as personal_ads_type), sent with config requests. */
public final class MediaGlobalSettings {
    public final Map<String, String> values = new ConcurrentHashMap<>();

    public JSONObject toJson() {
        return new JSONObject(values);
    }
}
