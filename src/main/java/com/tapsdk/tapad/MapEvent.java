/*
 * Wraps a raw map, so readers look entries up by key and cast the values themselves.
 */
package com.tapsdk.tapad;

import java.util.Map;

/**
 * An update carried as a map (for example "ad_info": a refreshed AdInfo).
 */
public final class MapEvent {
    public final Map data;

    public MapEvent(Map data) {
        this.data = data;
    }
}
