/*
 * Copies from an AdInfo the install monitor URLs and headers, the ids, the package and the ad
 * type, and round-trips them through JSON. toJson writes the short keys pkg, rid, tid, adt, urls
 * and headers, and fromJson reads those same keys back. A change to one side must be matched on
 * the other.
 */
package com.tapsdk.tapad;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What an install report needs of its ad, kept as JSON while the install is awaited.
 */
public final class AdContext {
    public List<String> monitorUrls;
    public List<DynamicHeader> dynamicHeaders;
    public String requestId;
    public String trackId;
    public String packageName;
    public AdFormat adType;

    public static AdContext from(AdInfo adInfo, AdFormat adType) {
        AdContext c = new AdContext();
        // The lists are the AdInfo's own, with no copy, so later changes to them show here.
        c.monitorUrls = adInfo.installedMonitorUrls;
        c.dynamicHeaders = adInfo.installedMonitorHeaders;
        c.requestId = adInfo.trackBackData == null ? null : adInfo.trackBackData.requestId;
        c.trackId = adInfo.trackId;
        c.packageName = adInfo.appInfo == null ? null : adInfo.appInfo.packageName;
        c.adType = adType;
        return c;
    }

    public JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null package, id or type is left
        // out of the output. A missing pkg then makes fromJson return null.
        o.put("pkg", packageName);
        o.put("rid", requestId);
        o.put("tid", trackId);
        o.put("adt", adType == null ? null : adType.name());
        if (monitorUrls != null) {
            o.put("urls", new JSONArray(monitorUrls));
        }
        if (dynamicHeaders != null) {
            JSONArray headers = new JSONArray();
            for (DynamicHeader h : dynamicHeaders) {
                // Each header becomes a two-element array of name then value.
                headers.put(new JSONArray().put(h.name).put(h.value));
            }
            o.put("headers", headers);
        }
        return o;
    }

    /** Null when the JSON names no package. */
    @Nullable
    public static AdContext fromJson(JSONObject o) {
        String pkg = o.optString("pkg", null);
        if (pkg == null || pkg.isEmpty()) {
            return null;
        }
        AdContext c = new AdContext();
        c.packageName = pkg;
        c.requestId = o.optString("rid", null);
        c.trackId = o.optString("tid", null);
        String adt = o.optString("adt", null);
        try {
            // An adt that names no AdFormat constant leaves adType null instead of failing the
            // whole read.
            c.adType = adt == null ? null : AdFormat.valueOf(adt);
        } catch (IllegalArgumentException ignore) {
        }
        JSONArray urls = o.optJSONArray("urls");
        if (urls != null) {
            c.monitorUrls = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                c.monitorUrls.add(urls.optString(i));
            }
        }
        JSONArray headers = o.optJSONArray("headers");
        if (headers != null) {
            c.dynamicHeaders = new ArrayList<>();
            for (int i = 0; i < headers.length(); i++) {
                JSONArray h = headers.optJSONArray(i);
                // Index 0 is read as the header name and index 1 as its value, matching the order
                // toJson writes.
                c.dynamicHeaders.add(new DynamicHeader(h.optString(0), h.optString(1)));
            }
        }
        return c;
    }
}
