/*
 * Sink that takes a slice of a byte array and may fail with OutputBuffer.WriteException.
 */
package com.tapsdk.tapad;

public abstract class ByteWriter {
    public abstract void write(byte[] buffer, int offset, int length) throws OutputBuffer.WriteException;
}
