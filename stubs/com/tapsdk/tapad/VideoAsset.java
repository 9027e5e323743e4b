package com.tapsdk.tapad;

/** Stand-in for the animation renderer's animatable colour value (nothing of it is read here). */
public final class VideoAsset {
}
