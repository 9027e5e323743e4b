/*
 * Static helpers for drawing paths: a cached screen density, the scale a matrix applies, a
 * line-or-cubic path between two anchors, and trimming a path to a wrapped fraction of its length.
 * trimPath reuses one shared PathMeasure and two scratch Paths kept in static fields, so each call
 * overwrites what the last call left in them.
 */
package com.tapsdk.tapad;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import androidx.annotation.Nullable;

public final class PathUtils {

    /**
     * These scratch objects are shared by every trimPath call, so calls made at the same moment
     * from different threads would overwrite each other's work.
     */
    public static final PathMeasure measure = new PathMeasure();

    public static final Path segment = new Path();

    public static final Path extra = new Path();

    public static final float[] values = new float[4];

    public static final float SQRT_2 = (float) Math.sqrt(2);

    // Used to cache the value of Resources.getSystem().getDisplayMetrics().density.
    public static float density = -1f;

    public static float getDensity() {
        // -1 marks the density as not read yet. The system density is read on first use and cached
        // from then on.
        if (density == -1f) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * Returns the scale the matrix applies to a unit diagonal.
     */
    public static float getScale(Matrix matrix) {
        float[] points = PathUtils.values;
        points[0] = 0;
        points[1] = 0;
        points[2] = SQRT_2;
        points[3] = SQRT_2;
        matrix.mapPoints(points);
        // The mapped points start (0,0) and (√2,√2), which lie 2 apart, so halving the mapped
        // distance gives the scale. For example, a uniform scale of 3 maps them 6 apart and
        // returns 3.
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]) / 2f;
    }

    /**
     * Creates a path from the bezier curve with two anchors and two control points.
     */
    public static Path bezierPath(
            PointF startAnchor, PointF endAnchor, PointF controlPoint1, PointF controlPoint2) {
        Path arrowPath = new Path();
        arrowPath.moveTo(startAnchor.x, startAnchor.y);
        // Control points are offsets from their anchors. A missing point, or two zero-length ones,
        // gives a straight line.
        if (controlPoint1 == null
                || controlPoint2 == null
                || (controlPoint1.length() == 0 && controlPoint2.length() == 0)) {
            arrowPath.lineTo(endAnchor.x, endAnchor.y);
        } else {
            arrowPath.cubicTo(
                    startAnchor.x + controlPoint1.x,
                    startAnchor.y + controlPoint1.y,
                    endAnchor.x + controlPoint2.x,
                    endAnchor.y + controlPoint2.y,
                    endAnchor.x,
                    endAnchor.y);
        }
        return arrowPath;
    }

    public static void trimPath(Path path, float startValue, float endValue, float offset) {
        // Trim path offsets are between 0 and 1.
        PathMeasure measure = PathUtils.measure;
        measure.setPath(path, false);
        float length = measure.getLength();
        // A start of 1 with an end of 0 leaves the path untouched, as does a path under 1 pixel
        // long or a trim span within 0.01 of the whole length.
        if (startValue == 1 && endValue == 0) {
            ResourceCounter.decrementCounter();
            return;
        }
        if (length < 1f || Math.abs(endValue - startValue - 1) < 0.01) {
            ResourceCounter.decrementCounter();
            return; // The path is too short or the trim covers all of it
        }
        startValue *= length;
        endValue *= length;
        // Offset is a fraction of the length. With a length of 100, start 0.2, end 0.5 and offset
        // 0.9, this gives 110 and 140, which wrap below to 10 and 40.
        float start = Math.min(startValue, endValue) + (offset * length);
        float end = Math.max(startValue, endValue) + (offset * length);
        if (start >= length && end >= length) {
            start = MathHelper.floorMod(start, length);
            end = MathHelper.floorMod(end, length);
        }
        // A negative start from a negative offset is wrapped into range. For example, 0.6 to 0.9
        // with offset -0.7 gives -10, which wraps to 90 while end stays 20.
        if (start < 0) {
            start = MathHelper.floorMod(start, length);
        }
        if (end < 0) {
            end = MathHelper.floorMod(end, length);
        }
        // Equal ends mean an empty trim, so the path is cleared rather than left whole.
        if (start == end) {
            path.reset();
            ResourceCounter.decrementCounter();
            return;
        }
        // A start past the end marks a range across the path's start point. Start is shifted
        // negative, so 90 to 20 becomes -10 to 20.
        if (start >= end) {
            start -= length;
        }
        Path segment = PathUtils.segment;
        Path extra = PathUtils.extra;
        segment.reset();
        measure.getSegment(start, end, segment, true);
        // For a wrapping range, getSegment clamps to [0, length], and the missing piece comes from
        // the other end. For -10 to 20 that piece is 90 to 100, and for 80 to 120 it is 0 to 20.
        if (end > length) {
            extra.reset();
            measure.getSegment(0, end % length, extra, true);
            segment.addPath(extra);
        } else if (start < 0) {
            extra.reset();
            measure.getSegment(start + length, length, extra, true);
            segment.addPath(extra);
        }
        path.set(segment);
        ResourceCounter.decrementCounter();
    }

    public static void trimPath(Path path, @Nullable PathTrim trimPath) {
        if (trimPath == null) {
            return;
        }
        // The trim start and end are percentages and are divided by 100, while the offset is in
        // degrees and divided by 360 to give a fraction of a turn.
        trimPath(
                path,
                trimPath.start.getValue().floatValue() / 100f,
                trimPath.end.getValue().floatValue() / 100f,
                trimPath.offset.getValue().floatValue() / 360f);
    }
}
