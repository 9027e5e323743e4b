/*
 * Holds a mutable elapsed-time value that reset() sets back to zero.
 */
package com.tapsdk.tapad;

public final class ElapsedHolder {
    public long elapsedTime;

    public final void reset() {
        elapsedTime = 0;
    }
}
