/*
 * An immutable pair; either part may be null, and nothing ties one part to the other.
 */
package com.tapsdk.tapad;

/**
 * A value and the error that came with it.
 */
public final class Result<V, E> {
    public final V value;
    public final E error;

    public Result(V value, E error) {
        this.value = value;
        this.error = error;
    }
}
