/*
 * A plain mutable holder whose two extras maps start empty and non-null, so callers can put into
 * them directly.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/** The ad screen's show; format null means it is taken from the ad. */
public class ShowEvent {
    public AdFormat format;
    public Map<String, Object> showExtras = new HashMap<>();
    public Map<String, Object> impressionExtras = new HashMap<>();
}
