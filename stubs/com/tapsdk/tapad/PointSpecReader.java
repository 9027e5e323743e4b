package com.tapsdk.tapad;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

/** Stand-in for the animation renderer's readers of animated points, scaled by the screen density. */
public final class PointSpecReader {

    private static final KeyframeListReader.ValueReader<PointF> POINT =
            (reader, scale) -> new PointF((float) reader.nextDouble() * scale, (float) reader.nextDouble() * scale);

    /** Reads the "k" value of an anchor. */
    public static AnchorSpec readAnchor(JsonReader reader, CompositionModel composition) throws IOException {
        return new AnchorSpec(KeyframeListReader.readK(PathUtils.getDensity(), reader, composition, POINT));
    }

    /** Reads a position object. */
    public static AnimatedSpec<PointF, PointF> readPosition(JsonReader reader, CompositionModel composition)
            throws IOException {
        return new PointKeyframeAnimation(KeyframeListReader.read(PathUtils.getDensity(), reader, composition, POINT));
    }
}
