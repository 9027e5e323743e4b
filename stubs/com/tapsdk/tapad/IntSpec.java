package com.tapsdk.tapad;

import java.util.List;

/** Stand-in for the animation renderer's animatable integer (opacity); by default 100. */
public final class IntSpec {
    public final List<Keyframe<Integer>> keyframes;

    public IntSpec() {
        this(Keyframe.still(100));
    }

    IntSpec(List<Keyframe<Integer>> keyframes) {
        this.keyframes = keyframes;
    }
}
