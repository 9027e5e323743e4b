/*
 * Holds a non-null byte array as a resource whose size is its length; get returns that same array,
 * not a copy, and recycle releases nothing.
 */
package app.resource;

import androidx.annotation.NonNull;

import checks.Preconditions;

import engine.Resource;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;
    public ByteArrayResource(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @NonNull
    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public void recycle() {

    }

    @NonNull
    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }
}
