/*
 * Plain FrameLayout with only a code constructor, so it cannot be inflated from XML.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame of a video ad's pause button. */
public class ControlPausedButtonFrameLayout extends FrameLayout {
    public ControlPausedButtonFrameLayout(Context context) {
        super(context);
    }
}
