/*
 * A singleton that only writes each numbered event and its params map to logcat at info level;
 * nothing else is done with them.
 */
package com.tapsdk.tapad;

import android.util.Log;

import java.util.Map;

/** Dispatches the SDK's numbered events; each one is logged under the tag "TapADEvent". */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int eventId, Map<String, Object> params) {
        Log.i("TapADEvent", eventId + " " + params);
    }
}
