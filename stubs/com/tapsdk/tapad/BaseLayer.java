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
    public static BaseLayer forModel(LayerModel model, LottieDrawable drawable, CompositionModel composition) {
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
                // Image, shape and text layers get a NullLayer here, while Lottie gives them
                // ImageLayer, ShapeLayer and TextLayer, which draw their content.
                return new NullLayer(drawable, model);
            default:
                Log.w("LOTTIE", "Unknown layer type " + LayerTypes.getLayerTypeName(model.layerType));
                return null;
        }
    }

    public final Matrix boundsMatrix = new Matrix();
    public final LottieDrawable lottieDrawable;
    public final LayerModel layerModel;
    public final List<BaseKeyframeAnimation<?, ?>> animations = new ArrayList<>();
    public final TransformKeyframeAnimation transform = new TransformKeyframeAnimation();
    public BaseLayer parentLayer;
    public BaseLayer matteLayer;

    BaseLayer(LottieDrawable drawable, LayerModel model) {
        this.lottieDrawable = drawable;
        this.layerModel = model;
    }

    public LayerModel getLayerModel() {
        return layerModel;
    }

    public void addAnimation(BaseKeyframeAnimation<?, ?> animation) {
        animations.add(animation);
    }

    public void setMatteLayer(BaseLayer matte) {
        matteLayer = matte;
    }

    public void setParentLayer(BaseLayer parent) {
        parentLayer = parent;
    }

    /** Bounds start empty; boundsMatrix keeps the matrix they are mapped with. */
    public void getBounds(RectF rect, Matrix parentMatrix) {
        rect.set(0, 0, 0, 0);
        // boundsMatrix is only a copy of parentMatrix here, while Lottie also concatenates the
        // parent layers' transforms and this layer's own transform matrix.
        boundsMatrix.set(parentMatrix);
    }

    /** Adds the paths, below currentPartialKeyPath, that keyPath resolves to through this layer. */
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        if (!keyPath.matches(layerModel.name, depth)) {
            return;
        }
        KeyPath partial = currentPartialKeyPath.addKey(layerModel.name);
        if (depth == keyPath.keys.size() - 1) {
            accumulator.add(partial);
        } else {
            resolveChildKeyPath(keyPath, depth + 1, accumulator, partial);
        }
    }

    /** Resolves the rest of keyPath through the children; a layer without children has none. */
    public void resolveChildKeyPath(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    }

    public abstract void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // The matrix and alpha reach drawLayer unchanged here, while Lottie first applies this
        // layer's transform, opacity, masks and matte.
        drawLayer(canvas, parentMatrix, parentAlpha);
    }

    public <T> void addValueCallback(T property, LayerValueCallback<T> callback) {
        transform.applyValueCallback(property, callback);
    }

    public void setProgress(float progress) {
        for (BaseKeyframeAnimation<?, ?> animation : animations) {
            animation.setProgress(progress);
        }
        if (matteLayer != null) {
            matteLayer.setProgress(progress);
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
        public void getBounds(RectF bounds, Matrix parentMatrix) {
            super.getBounds(bounds, parentMatrix);
            bounds.set(0, 0, layerModel.width, layerModel.height);
            boundsMatrix.mapRect(bounds);
        }

        @Override
        public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
            rect.set(0, 0, layerModel.width, layerModel.height);
            parentMatrix.mapRect(rect);
            paint.setColor(layerModel.solidColor);
            // Layer opacity is left out here, while Lottie also scales this alpha by the
            // transform's opacity and skips drawing when the colour's alpha is 0.
            paint.setAlpha(parentAlpha * Color.alpha(layerModel.solidColor) / 255);
            canvas.drawRect(rect, paint);
        }
    }

    static final class NullLayer extends BaseLayer {
        NullLayer(LottieDrawable drawable, LayerModel model) {
            super(drawable, model);
        }

        @Override
        public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        }
    }
}
