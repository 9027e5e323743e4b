package com.tapsdk.tapad;

/**
 * Stand-in for the animation renderer's trim-path content: its animated start and end (percent of
 * the length) and offset (degrees).
 */
public final class PathTrim {
    public final BaseKeyframeAnimation<?, Float> start;
    public final BaseKeyframeAnimation<?, Float> end;
    public final BaseKeyframeAnimation<?, Float> offset;

    public PathTrim(BaseKeyframeAnimation<?, Float> start, BaseKeyframeAnimation<?, Float> end,
                    BaseKeyframeAnimation<?, Float> offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }
}
