/*
 * Only checks that the text parses as a JSON object. The parsed object is thrown away and an empty
 * AdConfigData is returned.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

public final class AdKeyParser {
    private AdKeyParser() {
    }

    /** Null when customConfig is not a JSON object. */
    public static AdConfigData parse(String customConfig) {
        try {
            new JSONObject(customConfig);
            return new AdConfigData();
        } catch (Exception e) {
            return null;
        }
    }
}
