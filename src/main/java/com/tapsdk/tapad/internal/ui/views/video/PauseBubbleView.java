/*
 * A View that adds only the context constructor to its base class and keeps no state of its own.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.view.View;

/** The bubble shown over a paused video ad. */
public class PauseBubbleView extends View {
    public PauseBubbleView(Context context) {
        super(context);
    }
}
