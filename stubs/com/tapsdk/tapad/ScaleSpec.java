package com.tapsdk.tapad;

import java.util.List;

/** Stand-in for the animation renderer's animatable scale. */
public final class ScaleSpec {
    public final List<Keyframe<ScaleFactors>> keyframes;

    public ScaleSpec(List<Keyframe<ScaleFactors>> keyframes) {
        this.keyframes = keyframes;
    }

    public ScaleSpec(ScaleFactors scale) {
        this(Keyframe.still(scale));
    }
}
