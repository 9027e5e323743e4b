/*
 * Unit-tests animation building blocks. Covered are transform parsing from JSON, how a
 * CompositionLayer links, bounds, clips and time-maps its children, point keyframes, layer type
 * names, deferred progress tasks, and bezier and trim path helpers. A RecordingCanvas subclass
 * captures saves, clips and filled rects so drawing order can be asserted. Path contents are read
 * back through ShadowPath points. Path measuring is served by the LineMeasure shadow registered on
 * the class, which treats every path as a line along the x axis. Most tests build their own
 * CompositionModel; COMPOSITION serves only the parse helper.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPath;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LottiePiecesTest.LineMeasure.class)
public class LottiePiecesTest {

    /**
     * 90 frames at 30 per second, which makes the 3000 ms duration the time-remap test relies on.
     */
    private static final CompositionModel COMPOSITION = new CompositionModel(0, 90, 30);

    /**
     * A single keyframe running from `from` to `to`, so setProgress interpolates linearly between
     * them. It is wrapped in an ArrayList so the list can be changed.
     */
    private static <T> ArrayList<Keyframe<T>> linear(T from, T to) {
        return new ArrayList<>(Arrays.asList(new Keyframe<>(from, to, 0f, 1f)));
    }

    /**
     * Parses a transform object from a string against the shared 90-frame composition.
     */
    private static TransformSpec parse(String json) throws Exception {
        return LayerParser.parseTransform(new JsonReader(new StringReader(json)), COMPOSITION);
    }

    @Test
    public void parserReadsATransformWithItsWarning() throws Exception {
        CompositionModel composition = new CompositionModel(0, 120, 30);
        // Position keys sit at frames 0 and 60 of this 120-frame composition, so progress 0.25
        // lands on frame 30, halfway: (50, 25). Scale is given in percent, so 50 and 200 become
        // factors 0.5 and 2. "ddd":1 adds the 3D warning to composition.warnings.
        TransformSpec spec = LayerParser.parseTransform(new JsonReader(new StringReader("{\"a\":{\"x\":0,\"k\":[10,20,0]},"
                + "\"p\":{\"k\":[{\"t\":0,\"s\":[0,0]},{\"t\":60,\"s\":[100,50]}]},\"s\":{\"k\":[50,200,100]},"
                + "\"rz\":{\"k\":45},\"o\":{\"k\":[{\"t\":0,\"s\":[80]},{\"t\":120,\"s\":[40]}]},\"so\":{\"k\":10},"
                + "\"eo\":{\"k\":90},\"ddd\":1}")), composition);

        assertTrue(composition.warnings.contains("Lottie doesn't support 3D layers."));
        assertEquals(new PointF(10, 20), spec.anchor.createAnimation().getValue());
        BaseKeyframeAnimation<PointF, PointF> position = spec.position.createAnimation();
        position.setProgress(0.25f);
        assertEquals(new PointF(50, 25), position.getValue());
        assertEquals(0.5f, spec.scale.keyframes.get(0).startValue.scaleX, 0f);
        assertEquals(2f, spec.scale.keyframes.get(0).startValue.scaleY, 0f);
        assertEquals(45f, spec.rotation.createAnimation().getValue(), 0f);
        assertEquals(Integer.valueOf(80), spec.opacity.keyframes.get(0).startValue);
        assertEquals(Integer.valueOf(40), spec.opacity.keyframes.get(0).endValue);
        assertEquals(10f, spec.startOpacity.createAnimation().getValue(), 0f);
        assertEquals(90f, spec.endOpacity.createAnimation().getValue(), 0f);
    }

    @Test
    public void parserFillsDefaultsAndReadsFromInsideAnObject() throws Exception {
        // An empty object yields defaults: anchor (0, 0), scale 1 and opacity 100. Position and
        // rotation stay null, and a "Layer has no transform property." line is logged under
        // LOTTIE.
        TransformSpec spec = parse("{}");
        assertEquals(new PointF(0, 0), spec.anchor.createAnimation().getValue());
        assertEquals(1f, spec.scale.keyframes.get(0).startValue.scaleX, 0f);
        assertEquals(Integer.valueOf(100), spec.opacity.keyframes.get(0).startValue);
        assertNull(spec.position);
        assertNull(spec.rotation);
        assertTrue(ShadowLog.getLogsForTag("LOTTIE").get(0).msg.startsWith("Layer has no transform property."));

        // The reader has already entered the outer object. parseTransform reads its remaining
        // properties, including "r" as rotation, and leaves the closing brace, so endObject still
        // succeeds.
        JsonReader reader = new JsonReader(new StringReader("{\"r\":{\"k\":5}}"));
        reader.beginObject();
        assertEquals(5f, LayerParser.parseTransform(reader, COMPOSITION).rotation.createAnimation().getValue(), 0f);
        reader.endObject();
    }

    /**
     * Creates a layer, gives it a size and a solid colour, and registers it in composition.layers
     * so that getLayers returns it to the CompositionLayer.
     */
    private static LayerModel layer(CompositionModel composition, String name, long id, int type, float width, float height) {
        LayerModel model = new LayerModel(composition, name, id, type);
        model.width = width;
        model.height = height;
        model.solidColor = 0xFF00FF00;
        composition.layers.add(model);
        return model;
    }

    /** Root over: a matte, a layer matted by it under a parent, the parent, an unknown layer, a solid. */
    private static CompositionLayer root(CompositionModel composition, LayerModel rootModel) {
        // Type 2 layers draw a filled rect of their width by height, as the draw test shows. The
        // matte is listed directly before the layer it mattes.
        layer(composition, "matte", 1, 2, 10, 10);
        LayerModel masked = layer(composition, "masked", 2, 2, 20, 30);
        // With a matte type set, the preceding "matte" layer becomes this layer's matteLayer and
        // is not kept as a child.
        masked.matteType = LayerModel.MatteType.ADD;
        // Links to the layer with id 3 ("parent") through parentLayer.
        masked.parentId = 3;
        layer(composition, "parent", 3, 4, 0, 0);
        // Type 7 has the name "Unknown". Such a layer is logged and dropped, so only three
        // children remain.
        layer(composition, "unknown", 4, 7, 0, 0);
        layer(composition, "solid", 5, 2, 40, 5);
        return new CompositionLayer(new LottieDrawable(composition), rootModel, composition.getLayers(), composition);
    }

    @Test
    public void compositionLayerBuildsLinksAndReportsBounds() {
        CompositionModel composition = new CompositionModel(0, 90, 30);
        LayerModel rootModel = new LayerModel(composition, "root", 0, 1);
        CompositionLayer root = root(composition, rootModel);

        List<String> children = new ArrayList<>();
        for (BaseLayer child : root.childLayers) {
            children.add(child.getLayerModel().name);
        }
        // The matte is held by "masked" and the unknown layer is dropped, leaving masked, parent
        // and solid in model order.
        assertEquals(Arrays.asList("masked", "parent", "solid"), children);
        assertEquals("matte", root.childLayers.get(0).matteLayer.getLayerModel().name);
        assertSame(root.childLayers.get(1), root.childLayers.get(0).parentLayer);
        assertNull(root.childLayers.get(2).parentLayer);
        assertTrue(ShadowLog.getLogsForTag("LOTTIE").get(0).msg.contains("Unknown"));

        // Starts non-empty to show getBounds overwrites it. The result is the union of child
        // boxes: width 40 from "solid" and height 30 from "masked". Scaling by 2 then gives 80 by
        // 60.
        RectF bounds = new RectF(1, 1, 2, 2);
        root.getBounds(bounds, new Matrix());
        assertEquals(new RectF(0, 0, 40, 30), bounds);
        Matrix scale = new Matrix();
        scale.setScale(2, 2);
        root.getBounds(bounds, scale);
        assertEquals(new RectF(0, 0, 80, 60), bounds);
    }

    /** Records clips and filled rectangles. */
    private static final class RecordingCanvas extends Canvas {
        /**
         * Returned from every clipRect call, so a test can make clips report that nothing stays
         * visible.
         */
        final boolean clipResult;
        final List<RectF> clips = new ArrayList<>();
        final List<RectF> drawn = new ArrayList<>();
        int saves;
        int restores;

        RecordingCanvas(boolean clipResult) {
            this.clipResult = clipResult;
        }

        @Override
        public int save() {
            return ++saves;
        }

        @Override
        public void restore() {
            restores++;
        }

        @Override
        public boolean clipRect(RectF rect) {
            // Copied because the caller may reuse and change the rect after the call.
            clips.add(new RectF(rect));
            return clipResult;
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            drawn.add(new RectF(rect));
        }
    }

    @Test
    public void compositionLayerDrawsChildrenClippedLastFirst() {
        CompositionModel composition = new CompositionModel(0, 90, 30);
        LayerModel rootModel = new LayerModel(composition, "root", 0, 1);
        rootModel.width = 100;
        rootModel.height = 50;
        CompositionLayer root = root(composition, rootModel);

        RecordingCanvas canvas = new RecordingCanvas(true);
        // Children are drawn last to first: "solid" (40×5) before "masked" (20×30). Three clips
        // are recorded, the first being the root's own 100×50 box, and a single save/restore pair
        // is used.
        root.drawLayer(canvas, new Matrix(), 255);
        assertEquals(Arrays.asList(new RectF(0, 0, 40, 5), new RectF(0, 0, 20, 30)), canvas.drawn);
        assertEquals(3, canvas.clips.size());
        assertEquals(new RectF(0, 0, 100, 50), canvas.clips.get(0));
        assertEquals(1, canvas.saves);
        assertEquals(1, canvas.restores);

        // A clip that leaves nothing visible skips the child; an empty clip box is not applied.
        RecordingCanvas hidden = new RecordingCanvas(false);
        root.drawLayer(hidden, new Matrix(), 255);
        assertTrue(hidden.drawn.isEmpty());
        // A zero width leaves the root with an empty clip box, so clipRect is never called and
        // both rects are drawn even though clips would report false.
        rootModel.width = 0;
        RecordingCanvas unclipped = new RecordingCanvas(false);
        root.drawLayer(unclipped, new Matrix(), 255);
        assertTrue(unclipped.clips.isEmpty());
        assertEquals(2, unclipped.drawn.size());
    }

    @Test
    public void compositionLayerAppliesProgressWithTimeRemapAndStretch() {
        CompositionModel composition = new CompositionModel(0, 90, 30);
        LayerModel rootModel = new LayerModel(composition, "root", 0, 1);
        // Remap 0 to 3 seconds over the composition's 3000 ms; stretch 2; start at frame 9 of 90.
        rootModel.timeRemapping = new FloatSpec(linear(0f, 3f));
        // Progress is divided by the stretch after time remapping; the start frame's share of the
        // composition is then subtracted.
        rootModel.timeStretch = 2;
        rootModel.startFrame = 9;
        CompositionLayer root = root(composition, rootModel);
        BaseKeyframeAnimation<Float, Float> childTime = new FloatSpec(linear(0f, 1f)).createAnimation();
        // Index 2 is "solid"; its animation shows the progress the root hands to its children. The
        // matte's animation below checks that mattes receive the same value.
        root.childLayers.get(2).addAnimation(childTime);
        BaseKeyframeAnimation<Float, Float> matteTime = new FloatSpec(linear(0f, 1f)).createAnimation();
        root.childLayers.get(0).matteLayer.addAnimation(matteTime);

        // 0.5 remaps to 1.5 s, 1500 / 3000 = 0.5, stretched to 0.25, less 9 / 90.
        root.setProgress(0.5f);
        assertEquals(0.15f, childTime.getValue(), 1e-5f);
        assertEquals(0.15f, matteTime.getValue(), 1e-5f);

        // The callback replaces the remapped time with 1.2 s: 1200 / 3000 = 0.4, / 2 = 0.2, less
        // 0.1 = 0.1.
        root.addValueCallback(PropertyKeys.TIME_REMAP, progress -> 1.2f);
        root.setProgress(0.9f);
        assertEquals(0.1f, childTime.getValue(), 1e-5f);

        // Passing null clears timeRemapping, so progress is used directly: 0.7 / 2 = 0.35, less
        // 0.1 = 0.25.
        root.addValueCallback(PropertyKeys.TIME_REMAP, null);
        assertNull(root.timeRemapping);
        root.setProgress(0.7f);
        assertEquals(0.25f, childTime.getValue(), 1e-5f);

        // A stretch of 0 is no stretch.
        rootModel.timeStretch = 0;
        root.setProgress(0.6f);
        assertEquals(0.5f, childTime.getValue(), 1e-5f);
    }

    @Test
    public void pointAnimationLayerTypesAndFrameRange() {
        // Each createAnimation call returns a new animation, and progress 0.5 interpolates to the
        // midpoint (5, 10).
        PointKeyframeAnimation points = new PointKeyframeAnimation(linear(new PointF(0, 0), new PointF(10, 20)));
        BaseKeyframeAnimation<PointF, PointF> animation = points.createAnimation();
        assertNotSame(animation, points.createAnimation());
        animation.setProgress(0.5f);
        assertEquals(new PointF(5, 10), animation.getValue());

        assertEquals("PreComp", LayerTypes.getLayerTypeName(1));
        assertEquals("Null", LayerTypes.getLayerTypeName(4));
        assertEquals("Unknown", LayerTypes.getLayerTypeName(7));
        // Type 8 is beyond the named types and maps to the string "null".
        assertEquals("null", LayerTypes.getLayerTypeName(8));

        AnimationPlayer player = new AnimationPlayer();
        // With no composition yet, running the task only queues itself in pendingTasks.
        new ProgressUpdateTask(player, 0.559f).run();
        assertEquals(1, player.pendingTasks.size());
        player.composition = new AnimationComposition(0, 100);
        player.animator.currentFrame = 10;
        // Once the composition spans 0 to 100, the queued task sets maxFrame from 0.559: 55.9 is
        // stored as 55, and currentFrame stays at 10.
        player.pendingTasks.remove(0).run();
        assertEquals(10f, player.animator.currentFrame, 0f);
        assertEquals(55f, player.animator.maxFrame, 0f);
    }

    /**
     * Recorded moveTo and lineTo points of a path, read through its ShadowPath.
     */
    private static List<ShadowPath.Point> points(Path path) {
        return ((ShadowPath) Shadow.extract(path)).getPoints();
    }

    private static ShadowPath.Point move(float x) {
        return new ShadowPath.Point(x, 0, ShadowPath.Point.Type.MOVE_TO);
    }

    private static ShadowPath.Point line(float x) {
        return new ShadowPath.Point(x, 0, ShadowPath.Point.Type.LINE_TO);
    }

    @Test
    public void bezierPathIsStraightWithoutControlPoints() {
        // A null or zero control point gives a plain moveTo/lineTo. Non-zero controls bend the
        // curve, so its bounds reach below y = 0.
        Path straight = PathUtils.bezierPath(new PointF(0, 0), new PointF(30, 0), null, new PointF(1, 1));
        assertEquals(Arrays.asList(move(0), line(30)), points(straight));
        Path flat = PathUtils.bezierPath(new PointF(0, 0), new PointF(30, 0), new PointF(), new PointF());
        assertEquals(Arrays.asList(move(0), line(30)), points(flat));

        Path curve = PathUtils.bezierPath(new PointF(0, 0), new PointF(30, 0), new PointF(0, 10), new PointF(0, 10));
        RectF bounds = new RectF();
        curve.computeBounds(bounds, true);
        assertTrue(bounds.bottom > 0);
    }

    private static Path line100() {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(100, 0);
        return path;
    }

    /** The x of each point of the shape the path holds. */
    private static List<Float> xs(Path path) {
        // Path.approximate returns (fraction, x, y) triples, so starting at index 1 with a step of
        // 3 collects the x values.
        float[] approx = path.approximate(0.5f);
        List<Float> xs = new ArrayList<>();
        for (int i = 1; i < approx.length; i += 3) {
            xs.add(approx[i]);
        }
        return xs;
    }

    @Test
    public void trimPathWrapsAndKeepsOrClearsWholePaths() {
        Path wrapped = line100();
        // The 0.8 to 1.0 range shifted by 0.3 becomes 1.1 to 1.3, which wraps to 0.1 to 0.3,
        // giving x from 10 to 30.
        PathUtils.trimPath(wrapped, 0.8f, 1.0f, 0.3f);
        assertEquals(Arrays.asList(10f, 30f), xs(wrapped));

        // 90 to 110 runs past the end and goes on from the start.
        Path across = line100();
        // Trim values come from callback animations. A range that runs past the end is split into
        // two pieces: 90 to 100, then 0 to 10.
        PathUtils.trimPath(across, new PathTrim(new CallbackKeyframeAnimation<Float, Float>(p -> 10f),
                new CallbackKeyframeAnimation<Float, Float>(p -> 30f), new CallbackKeyframeAnimation<Float, Float>(p -> 288f)));
        assertEquals(Arrays.asList(90f, 100f, 0f, 10f), xs(across));

        Path whole = line100();
        // The full range, the reversed full range with no offset, and a null trim all leave the
        // whole line in place.
        PathUtils.trimPath(whole, 0f, 1f, 0f);
        PathUtils.trimPath(whole, 1f, 0f, 0f);
        PathUtils.trimPath(whole, null);
        assertEquals(Arrays.asList(0f, 100f), xs(whole));

        Path nothing = line100();
        // Equal start and end leave nothing, so the path is emptied.
        PathUtils.trimPath(nothing, 0.5f, 0.5f, 0f);
        assertTrue(nothing.isEmpty());
    }

    /** Measures a path of straight lines, which the default graphics shadows cannot do. */
    @Implements(PathMeasure.class)
    public static class LineMeasure {
        /**
         * Copied in setPath so that later changes to the path do not affect measuring.
         */
        private List<ShadowPath.Point> points = new ArrayList<>();

        @Implementation
        protected void setPath(Path path, boolean forceClosed) {
            points = new ArrayList<>(points(path));
        }

        @Implementation
        protected float getLength() {
            // Sums x distances only, so it holds for paths that stay on y = 0, like line100.
            float length = 0;
            for (int i = 1; i < points.size(); i++) {
                length += Math.abs(points.get(i).getX() - points.get(i - 1).getX());
            }
            return length;
        }

        /** Along a line on the x axis from 0, as the tests draw it. */
        @Implementation
        protected boolean getSegment(float startD, float stopD, Path dst, boolean startWithMoveTo) {
            // Clamps the request to 0 through the length. An empty range returns false and writes
            // nothing, which is how the wrapped trim ends up with exactly two pieces.
            startD = Math.max(0, startD);
            stopD = Math.min(getLength(), stopD);
            if (startD >= stopD) {
                return false;
            }
            dst.moveTo(startD, 0);
            dst.lineTo(stopD, 0);
            return true;
        }
    }
}
