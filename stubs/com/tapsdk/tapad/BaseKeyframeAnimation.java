package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the animation renderer's keyframe animation: the value of its keyframes at the
 * progress it was given. Listeners hear of each change of progress.
 */
public abstract class BaseKeyframeAnimation<K, A> {

    public interface AnimationListener {
        void onValueChanged();
    }

    private final List<AnimationListener> listeners = new ArrayList<>();
    final List<Keyframe<K>> keyframes;
    float progress;

    BaseKeyframeAnimation(List<Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        if (progress == this.progress) {
            return;
        }
        // Listeners hear of every new progress here, while Lottie notifies them only when the
        // keyframe value at that progress changes.
        this.progress = progress;
        for (AnimationListener listener : listeners) {
            listener.onValueChanged();
        }
    }

    public A getValue() {
        // The last keyframe started by this progress applies, interpolated within its span.
        Keyframe<K> keyframe = keyframes.get(0);
        for (Keyframe<K> k : keyframes) {
            if (progress >= k.startProgress) {
                keyframe = k;
            }
        }
        float span = keyframe.endProgress - keyframe.startProgress;
        float t = span <= 0 ? 0 : Math.max(0, Math.min(1, (progress - keyframe.startProgress) / span));
        return getValue(keyframe, t);
    }

    abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
