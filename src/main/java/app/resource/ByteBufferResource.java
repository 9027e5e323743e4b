/*
 * Makes a ByteBuffer readable from its start again by moving its position to zero; the nested
 * factory wraps each buffer given to it.
 */
package app.resource;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import data.DataRewinder;

public class ByteBufferResource implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;
    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Only the position changes, so the limit set earlier still bounds what a reader sees; the
     * buffer itself is returned, not a copy.
     */
    @NonNull
    @Override
    public ByteBuffer rewind() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {

    }

    public static class ByteBufferResourceFactory implements DataRewinder.Factory<ByteBuffer> {

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataRewinder<ByteBuffer> build(@NonNull ByteBuffer data) {
            return new ByteBufferResource(data);
        }
    }
}
