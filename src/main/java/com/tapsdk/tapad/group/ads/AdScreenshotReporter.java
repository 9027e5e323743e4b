/*
 * Builds the parameters for a failed screenshot report. It also declares the objects one capture
 * passes around: a CaptureTask ties the reporter to an ad, and its CaptureCallback ties the task
 * to the activity and view being captured.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.ScreenshotUtils;

import java.util.HashMap;

/** Reports the screenshot of a shown ad; a failed capture is reported as event 23 (ScreenshotFailureTask). */
public final class AdScreenshotReporter {

    /**
     * Every missing argument becomes an empty string, so the map always holds all five keys.
     * Example: a null ad and a 1080 by 300 view give ad_type "" and view_size "1080x300". ad_type
     * is the ad class's simple name, while activity is the full class name.
     */
    public HashMap<String, Object> buildFailureParams(DirichletAd ad, int imageType, String message, Activity activity, View view) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_type", ad == null ? "" : ad.getClass().getSimpleName());
        params.put("image_type", imageType);
        params.put("error_msg", message == null ? "" : message);
        params.put("activity", activity == null ? "" : activity.getClass().getName());
        params.put("view_size", view == null ? "" : view.getWidth() + "x" + view.getHeight());
        return params;
    }

    public static final class CaptureTask {
        public final AdScreenshotReporter outer;
        public final DirichletAd ad;

        public CaptureTask(AdScreenshotReporter outer, DirichletAd ad) {
            this.outer = outer;
            this.ad = ad;
        }

        public static final class CaptureCallback implements ScreenshotUtils.Callback {
            public final CaptureTask outer;
            public final Activity activity;
            public final View view;

            public CaptureCallback(CaptureTask outer, Activity activity, View view) {
                this.outer = outer;
                this.activity = activity;
                this.view = view;
            }
        }
    }
}
