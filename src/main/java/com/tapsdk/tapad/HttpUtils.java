/*
 * Appends a map's entries as query parameters to a URL. Keys and values pass through
 * String.valueOf, so null becomes the text null, and Uri.Builder encodes them.
 */
package com.tapsdk.tapad;

import android.net.Uri;

import java.util.Map;

public final class HttpUtils {
    private HttpUtils() {
    }

    /** url with each entry of params added as a query parameter. */
    public static String buildUrl(String url, Map params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            builder.appendQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return builder.build().toString();
    }
}
