/*
 * A SurfaceView that adds only the context constructor to its base class and keeps no state.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.view.SurfaceView;

/** The surface a video ad plays on. */
public class VideoSurfaceView extends SurfaceView {
    public VideoSurfaceView(Context context) {
        super(context);
    }
}
