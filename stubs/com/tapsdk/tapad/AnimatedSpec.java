package com.tapsdk.tapad;

/** Stand-in for the animation renderer's animatable value: it creates its animation. */
public interface AnimatedSpec<K, A> {
    BaseKeyframeAnimation<K, A> createAnimation();
}
