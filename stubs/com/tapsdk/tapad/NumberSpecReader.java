package com.tapsdk.tapad;

import android.util.JsonReader;

import java.io.IOException;

/** Stand-in for the animation renderer's readers of animated numbers. */
public final class NumberSpecReader {

    /** isDp: the value is a length, scaled by the screen density. */
    public static FloatSpec readFloat(JsonReader reader, CompositionModel composition, boolean isDp) throws IOException {
        return new FloatSpec(KeyframeListReader.read(isDp ? PathUtils.getDensity() : 1f, reader, composition,
                (r, scale) -> (float) r.nextDouble() * scale));
    }

    public static IntSpec readInt(JsonReader reader, CompositionModel composition) throws IOException {
        return new IntSpec(KeyframeListReader.read(1f, reader, composition,
                (r, scale) -> Math.round((float) r.nextDouble() * scale)));
    }
}
