package com.tapsdk.tapad;

import java.util.ArrayList;

/**
 * Stand-in for the animation renderer's keyframe (the renderer's rest is not in this project): a
 * value from startProgress on, moving linearly to endValue by endProgress. Progress is the
 * composition's, 0 to 1.
 */
public final class Keyframe<T> {
    public final T startValue;
    public T endValue;
    public final float startProgress;
    public float endProgress;

    /**
     * Lottie keyframes also carry an easing interpolator and a hold flag, but these move only
     * linearly.
     */
    public Keyframe(T startValue, T endValue, float startProgress, float endProgress) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    /** One keyframe holding a value that never changes. */
    static <T> ArrayList<Keyframe<T>> still(T value) {
        ArrayList<Keyframe<T>> keyframes = new ArrayList<>();
        keyframes.add(new Keyframe<>(value, value, 0f, 1f));
        return keyframes;
    }
}
