package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.List;

/** Stand-in for the animation renderer's point animation: points interpolated linearly. */
final class PointKeyframe extends BaseKeyframeAnimation<PointF, PointF> {

    PointKeyframe(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        PointF start = keyframe.startValue;
        PointF end = keyframe.endValue;
        return new PointF(InterpolationUtils.lerp(start.x, end.x, keyframeProgress),
                InterpolationUtils.lerp(start.y, end.y, keyframeProgress));
    }
}
