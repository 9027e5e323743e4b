package com.tapsdk.tapad;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the animation renderer's composition: its frames and frame rate, its layers, the
 * layers of its precomps by id, and the warnings met while reading it.
 */
public final class CompositionModel extends AnimationComposition {
    public final float frameRate;
    public final List<LayerModel> layers = new ArrayList<>();
    public final Map<String, List<LayerModel>> precomps = new HashMap<>();
    public final HashSet<String> warnings = new HashSet<>();

    public CompositionModel(float startFrame, float endFrame, float frameRate) {
        super(startFrame, endFrame);
        this.frameRate = frameRate;
    }

    public List<LayerModel> getLayers() {
        return layers;
    }

    public void addWarning(String warning) {
        Log.w("LOTTIE", warning);
        warnings.add(warning);
    }

    /** In milliseconds. */
    public float getDuration() {
        return (endFrame - startFrame) / frameRate * 1000;
    }
}
