package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the animation renderer's layer transform: the value callbacks set on its properties. */
public final class TransformKeyframeAnimation {
    public final Map<Object, LayerValueCallback<?>> callbacks = new HashMap<>();

    public <T> void applyValueCallback(T property, LayerValueCallback<T> callback) {
        if (callback == null) {
            callbacks.remove(property);
        } else {
            callbacks.put(property, callback);
        }
    }
}
