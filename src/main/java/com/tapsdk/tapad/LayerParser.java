/*
 * Reads a layer transform from JSON into a TransformSpec. It walks the object's keys once, hands
 * each known property to a point, number or scale-keyframe reader, and skips unknown keys. After
 * the loop it fills in defaults, so anchor, scale and opacity are never null. Position, rotation
 * and the start and end opacities stay null when they are absent.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;

public final class LayerParser {

    public static TransformSpec parseTransform(JsonReader reader, CompositionModel composition)
            throws IOException {
        AnchorSpec anchor = null;
        AnimatedSpec<PointF, PointF> position = null;
        ScaleSpec scale = null;
        FloatSpec rotation = null;
        IntSpec opacity = null;
        FloatSpec startOpacity = null;
        FloatSpec endOpacity = null;

        // Works both when the reader sits before the object's opening brace and when the caller
        // has already entered the object; in the second case the closing brace is also left to the
        // caller.
        boolean isObject = reader.peek() == JsonToken.BEGIN_OBJECT;
        if (isObject) {
            reader.beginObject();
        }

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                // The anchor is nested one level deeper, under k; any other key inside that object
                // is skipped.
                case "a":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "k":
                                anchor = PointSpecReader.readAnchor(reader, composition);
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case "p":
                    position = PointSpecReader.readPosition(reader, composition);
                    break;
                case "eo":
                    endOpacity = NumberSpecReader.readFloat(reader, composition, false);
                    break;
                case "s":
                    scale = new ScaleSpec(KeyframeListReader.read(1f, reader, composition, ScaleFactorsReader.INSTANCE));
                    break;
                // rz records a warning and then falls through, so a 3D z-rotation is used as the
                // plain rotation; if both rz and r appear, whichever key comes later wins.
                case "rz":
                    composition.addWarning("Lottie doesn't support 3D layers.");
                    // falls through: the value is read as the rotation
                case "r":
                    rotation = NumberSpecReader.readFloat(reader, composition, false);
                    break;
                case "o":
                    opacity = NumberSpecReader.readInt(reader, composition);
                    break;
                case "so":
                    startOpacity = NumberSpecReader.readFloat(reader, composition, false);
                    break;
                default:
                    reader.skipValue();
            }
        }

        if (isObject) {
            reader.endObject();
        }

        // A missing anchor is logged and replaced by a default AnchorSpec, so the parse does not
        // fail.
        if (anchor == null) {
            Log.w("LOTTIE", "Layer has no transform property. You may be using an unsupported layer type such as a camera.");
            anchor = new AnchorSpec();
        }

        if (scale == null) {
            // The default scale is the identity factor 1 on both axes.
            scale = new ScaleSpec(new ScaleFactors(1f, 1f));
        }

        if (opacity == null) {
            opacity = new IntSpec();
        }

        return new TransformSpec(anchor, position, scale, rotation, opacity, startOpacity, endOpacity);
    }
}
