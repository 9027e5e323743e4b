package com.tapsdk.tapad;

/** Stand-in for the animation renderer's math helper. */
public final class MathHelper {

    /** x modulo y, with the sign of y. */
    public static float floorMod(float x, float y) {
        return (float) (x - y * Math.floor(x / y));
    }
}
