package com.tapsdk.tapad;

/**
 * Stand-in for the animation renderer's frame animator: the range of frames it plays, from
 * currentFrame to maxFrame. Setting a range moves currentFrame to the range's start.
 */
public final class FrameAnimator {
    public float currentFrame;
    public float maxFrame;

    public void setFrameRange(int minFrame, int maxFrame) {
        // Lottie clamps the current frame into the new range instead of moving it to the start.
        this.currentFrame = minFrame;
        this.maxFrame = maxFrame;
    }
}
