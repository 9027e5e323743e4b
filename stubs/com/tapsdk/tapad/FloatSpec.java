package com.tapsdk.tapad;

import java.util.List;

/** Stand-in for the animation renderer's animatable float (rotation, opacity, time remap). */
public final class FloatSpec extends AnimatableKeyframeValue<Float, Float> {

    public FloatSpec(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Float, Float> createAnimation() {
        return new FloatKeyframe(keyframes);
    }
}
