package com.tapsdk.tapad;

/** Stand-in for the animation renderer's scale pair: x and y factors, 1 being unscaled. */
public final class ScaleFactors {
    public final float scaleX;
    public final float scaleY;

    public ScaleFactors(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
