package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the animation renderer's base layer (the renderer's rest is not in this project):
 * it keeps a layer's model, animations, parent and matte, reports bounds, draws, and passes
 * progress on. Mattes are linked but not composited, and transforms are not animated.
 */
public abstract class BaseLayer implements BaseKeyframeAnimation.AnimationListener {

    /** Makes the layer for a model: PreComp and Solid layers; Image, Null, Shape and Text draw nothing. */
    public static BaseLayer a(LayerModel model, LottieDrawable drawable, CompositionModel composition) {
        switch (model.layerType) {
            case 1:
                return new CompositionLayer(drawable, model,
                        composition.precomps.getOrDefault(model.refId, Collections.emptyList()), composition);
            case 2:
                return new SolidLayer(drawable, model);
            case 3:
            case 4:
            case 5:
            case 6:
                return new NullLayer(drawable, model);
            default:
                Log.w("LOTTIE", "Unknown layer type " + LayerTypes.getLayerTypeName(model.layerType));
                return null;
        }
    }

    public final Matrix l = new Matrix();
    public final LottieDrawable m;
    public final LayerModel n;
    public final List<BaseKeyframeAnimation<?, ?>> s = new ArrayList<>();
    public final TransformKeyframeAnimation t = new TransformKeyframeAnimation();
    public BaseLayer parentLayer;
    public BaseLayer matteLayer;

    BaseLayer(LottieDrawable drawable, LayerModel model) {
        this.m = drawable;
        this.n = model;
    }

    public LayerModel c() {
        return n;
    }

    public void a(BaseKeyframeAnimation<?, ?> animation) {
        s.add(animation);
    }

    public void a(BaseLayer matte) {
        matteLayer = matte;
    }

    public void b(BaseLayer parent) {
        parentLayer = parent;
    }

    /** Bounds start empty; l keeps the matrix they are mapped with. */
    public void a(RectF rect, Matrix parentMatrix) {
        rect.set(0, 0, 0, 0);
        l.set(parentMatrix);
    }

    /** Adds the paths, below currentPartialKeyPath, that keyPath resolves to through this layer. */
    public void a(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        if (!keyPath.matches(n.name, depth)) {
            return;
        }
        KeyPath partial = currentPartialKeyPath.addKey(n.name);
        if (depth == keyPath.keys.size() - 1) {
            accumulator.add(partial);
        } else {
            b(keyPath, depth + 1, accumulator, partial);
        }
    }

    /** Resolves the rest of keyPath through the children; a layer without children has none. */
    public void b(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    }

    public abstract void c(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    public void a(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        c(canvas, parentMatrix, parentAlpha);
    }

    public <T> void a(T property, LayerValueCallback<T> callback) {
        t.applyValueCallback(property, callback);
    }

    public void b(float progress) {
        for (BaseKeyframeAnimation<?, ?> animation : s) {
            animation.setProgress(progress);
        }
        if (matteLayer != null) {
            matteLayer.b(progress);
        }
    }

    /** Values are read when the layer draws; there is no view here to invalidate. */
    @Override
    public void onValueChanged() {
    }

    /** Fills its model's width and height with its colour. */
    static final class SolidLayer extends BaseLayer {
        private final Paint paint = new Paint();
        private final RectF rect = new RectF();

        SolidLayer(LottieDrawable drawable, LayerModel model) {
            super(drawable, model);
        }

        @Override
        public void a(RectF bounds, Matrix parentMatrix) {
            super.a(bounds, parentMatrix);
            bounds.set(0, 0, n.width, n.height);
            l.mapRect(bounds);
        }

        @Override
        public void c(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
            rect.set(0, 0, n.width, n.height);
            parentMatrix.mapRect(rect);
            paint.setColor(n.solidColor);
            paint.setAlpha(parentAlpha * Color.alpha(n.solidColor) / 255);
            canvas.drawRect(rect, paint);
        }
    }

    static final class NullLayer extends BaseLayer {
        NullLayer(LottieDrawable drawable, LayerModel model) {
            super(drawable, model);
        }

        @Override
        public void c(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        }
    }
}
