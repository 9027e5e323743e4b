/*
 * Subclasses the rewarded video page for landscape: after the parent has built the page it adds a
 * NewRewardLandscapeBannerView to the root layout, and it replaces the two hooks the parent calls
 * in onCreate with landscape versions.
 */
package com.tapsdk.tapad.stub.activity;

import android.os.Bundle;

import com.tapsdk.tapad.AccelerateTipTask;
import com.tapsdk.tapad.LandscapeCloseCallback;
import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;

import java.util.TimerTask;

/** The reward video screen for landscape ads (the manifest fixes its orientation). */
public class Stub_Standard_Landscape_Activity extends Stub_Standard_Portrait_Activity {

    /** Landscape ads carry the advertiser's banner over the video. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must be present; the banner is appended after the parent's layout is set up, so it
        // becomes the root's last child.
        if (adInfo != null && views.rootLayout != null) {
            views.rootLayout.addView(new NewRewardLandscapeBannerView(this, adInfo));
        }
    }

    @Override
    protected TimerTask accelerateTipTask() {
        return new AccelerateTipTask(this);
    }

    @Override
    protected NotificationFrameLayout.CloseListener closeListener() {
        return new LandscapeCloseCallback(this);
    }
}
