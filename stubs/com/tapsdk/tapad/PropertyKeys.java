package com.tapsdk.tapad;

/** Stand-in for the animation renderer's property keys that value callbacks are set for. */
public final class PropertyKeys {
    public static final Float TIME_REMAP = 11f;
}
