package com.tapsdk.tapad;

/** Stand-in for the animation renderer's composition as its player sees it: its span of frames. */
public class AnimationComposition {
    public final float startFrame;
    public final float endFrame;

    public AnimationComposition(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
