/*
 * Holds static methods only, with a private constructor; parse returns a new SplashLoadInfo on
 * every call.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

public final class NotificationConfigParser {
    private NotificationConfigParser() {
    }

    public static SplashLoadInfo parse(JSONObject notification) {
        return new SplashLoadInfo();
    }
}
