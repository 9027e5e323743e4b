package com.tapsdk.tapad;

import java.util.List;

/** Stand-in for the animation renderer's float animation: floats interpolated linearly. */
final class FloatKeyframe extends BaseKeyframeAnimation<Float, Float> {

    FloatKeyframe(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        return InterpolationUtils.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
    }
}
