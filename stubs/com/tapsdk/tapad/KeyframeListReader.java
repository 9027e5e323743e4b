package com.tapsdk.tapad;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the animation renderer's keyframe reader (the renderer's rest is not in this
 * project). An animated property is an object whose "k" is a still value (a number or an array of
 * numbers) or an array of keyframes {"t": frame, "s": start value, "e": end value}; frames become
 * progress through the composition's frames.
 */
public final class KeyframeListReader {

    /** Reads one value: a bare number, or the numbers of the array the reader is in. */
    public interface ValueReader<T> {
        T read(JsonReader reader, float scale) throws IOException;
    }

    public static <T> ArrayList<Keyframe<T>> read(float scale, JsonReader reader, CompositionModel composition,
                                                  ValueReader<T> valueReader) throws IOException {
        ArrayList<Keyframe<T>> keyframes = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals("k")) {
                keyframes = readK(scale, reader, composition, valueReader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return keyframes;
    }

    /** Reads the "k" value itself. */
    static <T> ArrayList<Keyframe<T>> readK(float scale, JsonReader reader, CompositionModel composition,
                                            ValueReader<T> valueReader) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            return Keyframe.still(valueReader.read(reader, scale));
        }
        reader.beginArray();
        ArrayList<Keyframe<T>> keyframes;
        if (reader.peek() == JsonToken.NUMBER) {
            keyframes = Keyframe.still(readRest(reader, scale, valueReader));
        } else {
            keyframes = new ArrayList<>();
            while (reader.hasNext()) {
                keyframes.add(readKeyframe(scale, reader, composition, valueReader));
            }
        }
        reader.endArray();
        // Each keyframe runs to the start of the next, towards the next value unless it names its own.
        for (int i = 0; i < keyframes.size() - 1; i++) {
            Keyframe<T> keyframe = keyframes.get(i);
            Keyframe<T> next = keyframes.get(i + 1);
            keyframe.endProgress = next.startProgress;
            if (keyframe.endValue == null) {
                keyframe.endValue = next.startValue;
            }
        }
        // A last keyframe with only a frame just ends the one before it.
        if (keyframes.size() > 1 && keyframes.get(keyframes.size() - 1).startValue == null) {
            keyframes.remove(keyframes.size() - 1);
        }
        for (Keyframe<T> keyframe : keyframes) {
            if (keyframe.endValue == null) {
                keyframe.endValue = keyframe.startValue;
            }
        }
        return keyframes;
    }

    private static <T> Keyframe<T> readKeyframe(float scale, JsonReader reader, CompositionModel composition,
                                                ValueReader<T> valueReader) throws IOException {
        float frame = 0;
        T start = null;
        T end = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "t":
                    frame = (float) reader.nextDouble();
                    break;
                case "s":
                    start = readValue(scale, reader, valueReader);
                    break;
                case "e":
                    end = readValue(scale, reader, valueReader);
                    break;
                // Lottie also reads the "i" and "o" easing handles and "h" for hold, but this
                // reader skips them, so every keyframe here is linear.
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        float progress = (frame - composition.startFrame) / (composition.endFrame - composition.startFrame);
        return new Keyframe<>(start, end, progress, progress);
    }

    private static <T> T readValue(float scale, JsonReader reader, ValueReader<T> valueReader) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            return valueReader.read(reader, scale);
        }
        reader.beginArray();
        T value = readRest(reader, scale, valueReader);
        reader.endArray();
        return value;
    }

    /** Reads a value from the array the reader is in and skips the other numbers there. */
    private static <T> T readRest(JsonReader reader, float scale, ValueReader<T> valueReader) throws IOException {
        T value = valueReader.read(reader, scale);
        while (reader.hasNext()) {
            reader.skipValue();
        }
        return value;
    }
}
