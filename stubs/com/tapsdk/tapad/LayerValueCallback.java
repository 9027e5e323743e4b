package com.tapsdk.tapad;

/** Stand-in for the animation renderer's value callback: gives a property's value at a progress. */
public interface LayerValueCallback<T> {
    T getValue(float progress);
}
