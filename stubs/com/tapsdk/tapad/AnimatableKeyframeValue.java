package com.tapsdk.tapad;

import java.util.List;

/** Stand-in for the animation renderer's animatable value read as keyframes. */
public abstract class AnimatableKeyframeValue<V, O> implements AnimatedSpec<V, O> {
    public final List<Keyframe<V>> keyframes;

    AnimatableKeyframeValue(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }
}
