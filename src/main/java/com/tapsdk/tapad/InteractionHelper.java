/*
 * Holds one view at a time and reports an interaction_area event, with the ad's track id and the
 * view's current size, the first time detect finds that view shown with a nonzero width. attach
 * stores the view and posts the check runnable to it unless stopped, and detach drops any pending
 * check and clears the view. release stops the helper and detaches the held view, so detect
 * reports nothing afterwards.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * Watches an ad's interaction area while it is attached: detect reports once that the area can be
 * used (attached and visible); the check runs again after attach until it has been reported.
 */
public final class InteractionHelper {
    public final Context context;
    public final Runnable check;
    public View view;
    /**
     * Set by the first report, so every later detect on this helper returns early.
     */
    public boolean tracked;
    public boolean stopped;

    public InteractionHelper(Context context, Runnable check) {
        this.context = context;
        this.check = check;
    }

    public void detect(AdInfo adInfo) {
        // A zero width means the view is not laid out yet, so this returns without setting tracked
        // and a later check can still report.
        if (stopped || tracked || view == null || !view.isShown() || view.getWidth() == 0) {
            return;
        }
        tracked = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("track_id", adInfo.trackId);
        params.put("width", view.getWidth());
        params.put("height", view.getHeight());
        EventTracker.getInstance().track("interaction_area", params);
    }

    public void attach(View view) {
        this.view = view;
        if (!stopped) {
            view.post(check);
        }
    }

    public void detach(View view) {
        view.removeCallbacks(check);
        this.view = null;
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stop();
        if (view != null) {
            detach(view);
        }
    }
}
