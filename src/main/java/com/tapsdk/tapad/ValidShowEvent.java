/*
 * Plain mutable holder; extras starts as an empty map, so callers can add entries without a null
 * check.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/** A valid show of the ad screen: how it was visible and for how long. */
public class ValidShowEvent {
    public int visibleType;
    public long visibleTime;
    public Map<String, Object> extras = new HashMap<>();
}
