/*
 * Holder for WriteException, an IOException subclass that carries only a message.
 */
package com.tapsdk.tapad;

public final class OutputBuffer {
    /** A byte sink's write failed. */
    public static class WriteException extends java.io.IOException {
        public WriteException(String message) {
            super(message);
        }
    }
}
