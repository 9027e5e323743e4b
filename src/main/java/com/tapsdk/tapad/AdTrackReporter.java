package com.tapsdk.tapad;

/**
 * Reports an attributed install of an advertised app as a tracking event.
 */
public final class AdTrackReporter {
    public static final String EVENT = "ad_app_installed";

    public static void report(long timeSpent, AdFormat adType, AdContext adContext, String packageName,
                              String method, String pageSource, boolean reportEnabled) {
        EventTracker.getInstance().track(EVENT, new TrackParamsBuilder().requestId(adContext.requestId)
                .trackId(adContext.trackId).adType(adType).put(packageName, "package_name")
                .put(timeSpent, "time_spent").put(method, "install_method").put(pageSource, "page_source")
                .put(reportEnabled, "report_enabled").build());
    }

    public static void report(String requestId, String trackId, String packageName, long timeSpent,
                              String method, String pageSource) {
        EventTracker.getInstance().track(EVENT, new TrackParamsBuilder().requestId(requestId).trackId(trackId)
                .put(packageName, "package_name").put(timeSpent, "time_spent").put(method, "install_method")
                .put(pageSource, "page_source").build());
    }
}
