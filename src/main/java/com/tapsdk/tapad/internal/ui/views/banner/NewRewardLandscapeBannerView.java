/*
 * Banner that holds its ad and an avatar surface at its natural size. The avatar's shown and
 * played events go to a BannerExposureListener built on this view, and that listener is attached
 * in the constructor, before the surface can be created, so the first callback already reaches it.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.tapsdk.tapad.BannerExposureListener;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

/** The banner over a landscape reward video: the advertiser's avatar; its exposure is reported once. */
public class NewRewardLandscapeBannerView extends FrameLayout {
    public final AdInfo adInfo;
    public final AvatarSurfaceView avatarView;
    public boolean exposed;

    public NewRewardLandscapeBannerView(Context context, AdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
        avatarView = new AvatarSurfaceView(context);
        avatarView.listener = new BannerExposureListener(this);
        addView(avatarView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
