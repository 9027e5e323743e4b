/*
 * Reports a landscape reward banner's ad exposure once, whichever of the avatar view's shown or
 * played callbacks fires first. Both callbacks run the same check. If the banner is not yet marked
 * exposed and its ad info carries an exposure tracker, the callback sets the banner's exposed flag
 * and then passes the banner to trackExposure.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

public final class BannerExposureListener implements AvatarSurfaceView.Listener {
    public final NewRewardLandscapeBannerView banner;

    public BannerExposureListener(NewRewardLandscapeBannerView banner) {
        this.banner = banner;
    }

    @Override
    public void onAvatarShown() {
        NewRewardLandscapeBannerView view = this.banner;
        // When the ad info or its tracker is absent, exposed stays false, so a later callback can
        // still report.
        if (!view.exposed) {
            AdInfo adInfo = view.adInfo;
            if (adInfo != null && adInfo.tapADTrackerObject != null && view.adInfo.tapADTrackerObject.exposureTracker != null) {
                // The flag is set before tracking, so the other callback returns early and never
                // reports a second time.
                view.exposed = true;
                view.adInfo.tapADTrackerObject.exposureTracker.trackExposure(view);
            }
        }
    }

    @Override
    public void onAvatarPlayed() {
        NewRewardLandscapeBannerView view = this.banner;
        if (!view.exposed) {
            AdInfo adInfo = view.adInfo;
            if (adInfo != null && adInfo.tapADTrackerObject != null && view.adInfo.tapADTrackerObject.exposureTracker != null) {
                view.exposed = true;
                view.adInfo.tapADTrackerObject.exposureTracker.trackExposure(view);
            }
        }
    }
}
