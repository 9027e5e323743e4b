package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.List;

/** Stand-in for the animation renderer's animatable anchor point; by default it stays at 0,0. */
public final class AnchorSpec extends AnimatableKeyframeValue<PointF, PointF> {

    public AnchorSpec() {
        this(Keyframe.still(new PointF()));
    }

    AnchorSpec(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        return new PointKeyframe(keyframes);
    }
}
