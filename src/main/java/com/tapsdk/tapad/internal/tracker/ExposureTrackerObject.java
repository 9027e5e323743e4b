/*
 * Holds an ad's exposure URLs and headers and offers reporting helpers that send through
 * MonitorReporter. The view variant adds the view's size and screen position as params, and every
 * report uses exposureHeaders whatever URLs are given.
 */
package com.tapsdk.tapad.internal.tracker;

import android.view.View;

import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad's own exposure tracker: when enabled, an exposure is reported through its URLs instead of
 * the ad's view monitor URLs.
 */
public class ExposureTrackerObject {
    public boolean enabled;
    public List<String> exposureUrls;
    public List<DynamicHeader> exposureHeaders;

    public boolean validShowReported;
    public List<String> validShowUrls;

    public void trackExposure() {
        MonitorReporter.report(exposureUrls, null, exposureHeaders);
    }

    /** The exposure of a view, with its size and place on screen. */
    public void trackExposure(View view) {
        report(exposureUrls, null, buildViewParams(view));
    }

    public void report(List<String> urls, Map<String, ?> params, Map<String, ?> viewParams) {
        Map<String, Object> all = new HashMap<>();
        // params go in first, so a viewParams entry with the same key overrides it.
        if (params != null) all.putAll(params);
        if (viewParams != null) all.putAll(viewParams);
        MonitorReporter.report(urls, all, exposureHeaders);
    }

    public static Map<String, Object> buildViewParams(View view) {
        Map<String, Object> params = new HashMap<>();
        int[] location = new int[2];
        // Filled as [x, y] on screen; a view that has not been laid out yet reports a width and
        // height of 0.
        view.getLocationOnScreen(location);
        params.put("view_width", view.getWidth());
        params.put("view_height", view.getHeight());
        params.put("view_x", location[0]);
        params.put("view_y", location[1]);
        return params;
    }
}
