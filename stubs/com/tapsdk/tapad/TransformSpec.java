package com.tapsdk.tapad;

import android.graphics.PointF;

/** Stand-in for the animation renderer's layer transform as read from a layer's JSON. */
public final class TransformSpec {
    public final AnchorSpec anchor;
    public final AnimatedSpec<PointF, PointF> position;
    public final ScaleSpec scale;
    public final FloatSpec rotation;
    public final IntSpec opacity;
    public final FloatSpec startOpacity;
    public final FloatSpec endOpacity;

    public TransformSpec(AnchorSpec anchor, AnimatedSpec<PointF, PointF> position, ScaleSpec scale,
                         FloatSpec rotation, IntSpec opacity, FloatSpec startOpacity, FloatSpec endOpacity) {
        this.anchor = anchor;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }
}
