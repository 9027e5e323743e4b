package com.tapsdk.tapad;

import java.util.Collections;

/** Stand-in for the animation renderer's callback animation: its value comes from a value callback. */
public final class CallbackKeyframeAnimation<K, A> extends BaseKeyframeAnimation<K, A> {
    private final LayerValueCallback<A> callback;

    public CallbackKeyframeAnimation(LayerValueCallback<A> callback) {
        super(Collections.<Keyframe<K>>emptyList());
        this.callback = callback;
    }

    @Override
    public A getValue() {
        // Lottie's value callbacks receive frame information, but this one gets only the bare
        // progress.
        return callback.getValue(progress);
    }

    @Override
    A getValue(Keyframe<K> keyframe, float keyframeProgress) {
        return callback.getValue(progress);
    }
}
