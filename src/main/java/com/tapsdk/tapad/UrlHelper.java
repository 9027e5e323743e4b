/*
 * Stateless helpers for bidding notice URLs. appendParams adds each param as a query parameter,
 * and replaceMacros fills __KEY__ placeholders with URL-encoded values. buildLossUrl picks the
 * loss URL or the win URL and then appends the params.
 */
package com.tapsdk.tapad;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Builds the bidding notice URLs: query params, __KEY__ macros and the loss URL.
 */
public final class UrlHelper {

    public static String appendParams(String url, Map<String, ?> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Each value goes through String.valueOf, so a null value is sent as the text
                // "null"; Uri.Builder encodes both keys and values.
                builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // Only http and https pass, so a URL without a scheme fails.
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /** Replaces each __KEY__ in the URL (key upper-cased) with its value. */
    public static String replaceMacros(String url, Map<String, ?> params) {
        String result = url;
        // Unlike appendParams, this method needs a non-null params map. For example, key "price"
        // with value 1.5 turns __PRICE__ into 1.5.
        for (Map.Entry<String, ?> e : params.entrySet()) {
            result = result.replace("__" + e.getKey().toUpperCase() + "__", Uri.encode(String.valueOf(e.getValue())));
        }
        return result;
    }

    /** The loss notice goes to the server's loss URL, or to the win URL when there is none. */
    public static String buildLossUrl(String winNoticeUrl, String lossNoticeUrl, Map<String, ?> params) {
        // A null or empty loss URL falls back to the win URL.
        return appendParams(TextUtils.isEmpty(lossNoticeUrl) ? winNoticeUrl : lossNoticeUrl, params);
    }
}
