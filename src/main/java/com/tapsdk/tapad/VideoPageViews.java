/*
 * Holds references to the views that make up a video ad page, so code can reach them directly
 * without repeated lookups. The fields are public and mutable, and each stays null until something
 * assigns it.
 */
package com.tapsdk.tapad;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;
import com.tapsdk.tapad.internal.ui.views.video.ControlPausedButtonFrameLayout;
import com.tapsdk.tapad.internal.ui.views.video.PauseBubbleView;
import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;

public final class VideoPageViews {
    /**
     * The root layout, the video surface, and the pause controls and cover image around it.
     */
    public FrameLayout rootLayout;
    public ViewGroup containerView;
    public VideoSurfaceView videoView;
    public ControlPausedButtonFrameLayout pauseButtonLayout;
    public PauseBubbleView pauseBubble;
    public ImageView coverImage;

    /**
     * Overlay frame with its header controller, plus the bottom area.
     */
    public FrameLayout overlayFrame;
    public HeaderView overlayController;
    public FrameLayout bottomLayout;

    /**
     * App info shown with the video: title, description, icon and the action button with its
     * label.
     */
    public LinearLayout appInfoLayout;
    public TextView titleView;
    public TextView descriptionView;
    public TapAdAppIconView iconView;
    public LinearLayout buttonLayout;
    public TextView buttonText;

    /**
     * End card views with a second icon view, separate from the app info icon.
     */
    public FrameLayout endCardLayout;
    public ImageView endCardImage;
    public TapAdAppIconView secondaryIconView;
}
