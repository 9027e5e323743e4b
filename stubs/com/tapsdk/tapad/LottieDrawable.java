package com.tapsdk.tapad;

/** Stand-in for the animation renderer's drawable: it holds the composition its layers show. */
public final class LottieDrawable {
    public final CompositionModel composition;

    public LottieDrawable(CompositionModel composition) {
        this.composition = composition;
    }
}
