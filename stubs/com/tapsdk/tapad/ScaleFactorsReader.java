package com.tapsdk.tapad;

import android.util.JsonReader;

import java.io.IOException;

/** Stand-in for the animation renderer's scale reader: x and y in percent. */
public final class ScaleFactorsReader implements KeyframeListReader.ValueReader<ScaleFactors> {
    public static final ScaleFactorsReader INSTANCE = new ScaleFactorsReader();

    @Override
    public ScaleFactors read(JsonReader reader, float scale) throws IOException {
        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();
        return new ScaleFactors(x / 100f * scale, y / 100f * scale);
    }
}
