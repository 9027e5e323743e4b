package com.tapsdk.tapad;

/** Stand-in for the animation renderer's interpolation helper. */
public final class InterpolationUtils {

    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
