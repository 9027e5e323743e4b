/*
 * Holds an ad's click tracker URLs and headers. trackClick has ClickUrlHelper build the URLs for
 * the given click area and reports them with the click headers and no extra params.
 */
package com.tapsdk.tapad.internal.tracker;

import android.view.View;

import com.tapsdk.tapad.ClickUrlHelper;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.List;

/**
 * An ad's own tracker: when an ad carries one, clicks are reported through it instead of the
 * ad's click monitor URLs.
 */
public class TapADTrackerObject {
    public List<String> clickUrls;
    public List<DynamicHeader> clickHeaders;
    public ExposureTrackerObject exposureTracker;
    /** Set by a shown banner: a click reported through the tracker reaches the banner. */
    public View.OnClickListener clickCallback;

    public void trackClick(int clickArea) {
        MonitorReporter.report(ClickUrlHelper.buildUrls(clickArea, clickUrls), null, clickHeaders);
    }
}
