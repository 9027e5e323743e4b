package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

public final class CompositionLayer extends BaseLayer {

    public final ArrayList<BaseLayer> childLayers = new ArrayList<>();
    public final RectF childBounds = new RectF();
    public final RectF clipBounds = new RectF();

    @Nullable
    public BaseKeyframeAnimation<Float, Float> timeRemapping;

    public CompositionLayer(LottieDrawable lottieDrawable,LayerModel layerModel, List<LayerModel> layerModels, CompositionModel composition) {
        super(lottieDrawable, layerModel);

        FloatSpec timeRemapping = layerModel.getTimeRemapping();
        if (timeRemapping != null) {
            this.timeRemapping = timeRemapping.createAnimation();
            a(this.timeRemapping);
            this.timeRemapping.a(this);
        } else {
            this.timeRemapping = null;
        }

        // Layers are keyed by id so parents can be linked after all layers exist.
        LongSparseArray<BaseLayer> layerMap = new LongSparseArray<>(composition.getLayers().size());

        BaseLayer mattedLayer = null;
        // The loop walks the models from last to first and inserts at index 0, so childLayers
        // keeps model order. A layer whose matte type ordinal is 1 or 2 receives the next earlier
        // non-null layer through a(). That layer is not added as a child.
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            LayerModel lm = layerModels.get(i);
            BaseLayer layer = BaseLayer.a(lm, lottieDrawable, composition);
            if (layer == null) {
                continue;
            }

            layerMap.put(layer.c().getId(), layer);

            if (mattedLayer != null) {
                mattedLayer.a(layer);
                mattedLayer = null;
            } else {
                childLayers.add(0, layer);

                switch (LayerTypeUtils.ordinal(lm.getMatteType())) {
                    case 1:
                    case 2:
                        mattedLayer = layer;
                        break;
                }
            }
        }

        // Parents are resolved only after the map is complete, so a parent listed after its child
        // is still found. Matte layers can also act as parents. An unknown parent id leaves the
        // layer unlinked.
        for (int i = 0; i < layerMap.size(); i++) {
            BaseLayer layerView = layerMap.get(layerMap.keyAt(i));
            if (layerView != null) {
                BaseLayer parentLayer = layerMap.get(layerView.c().getParentId());
                if (parentLayer != null) {
                    layerView.b(parentLayer);
                }
            }
        }
    }

    @Override
    public final void a(RectF rect, Matrix parentMatrix) {
        super.a(rect, parentMatrix);
        childBounds.set(0, 0, 0, 0);
        for (int i = childLayers.size() - 1; i >= 0; i--) {
            BaseLayer layer = childLayers.get(i);
            layer.a(childBounds, l);
            if (rect.isEmpty()) {
                rect.set(childBounds);
            } else {
                rect.set(
                        Math.min(rect.left, childBounds.left),
                        Math.min(rect.top, childBounds.top),
                        Math.max(rect.right, childBounds.right),
                        Math.max(rect.bottom, childBounds.bottom));
            }
        }
    }

    @Override
    public final void b(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        for (int i = 0; i < childLayers.size(); i++) {
            childLayers.get(i).a(keyPath, depth, accumulator, currentPartialKeyPath);
        }
    }

    @Override
    public final void c(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // The save and restore must stay paired, because the restore undoes the clips applied
        // below.
        canvas.save();
        clipBounds.set(0, 0, n.width, n.height);
        parentMatrix.mapRect(clipBounds);
        // Children are drawn from last to first, so index 0 is painted on top. A child is skipped
        // when clipping leaves nothing visible.
        for (int i = childLayers.size() - 1; i >= 0; i--) {
            boolean nonEmptyClip = true;
            if (!clipBounds.isEmpty()) {
                nonEmptyClip = canvas.clipRect(clipBounds);
            }
            if (nonEmptyClip) {
                childLayers.get(i).a(canvas, parentMatrix, parentAlpha);
            }
        }
        canvas.restore();
        ResourceCounter.decrementCounter();
    }

    @Override
    public final <T> void a(T property, @Nullable LayerValueCallback<T> callback) {
        // A null callback for TIME_REMAP removes remapping, so progress then passes through
        // unchanged.
        t.applyValueCallback(property, callback);
        if (property == PropertyKeys.TIME_REMAP) {
            if (callback == null) {
                timeRemapping = null;
            } else {
                timeRemapping = new CallbackKeyframeAnimation(callback);
                s.add(timeRemapping);
            }
        }
    }

    @Override
    public final void b(@FloatRange(from = 0.0, to = 1.0) float progress) {
        super.b(progress);
        if (timeRemapping != null) {
            // 用时间重映射的当前值按合成时长换算出进度
            float duration = m.b.getDuration();
            // For example, a remap value of 1.5 with a duration of 3000 gives 1500 / 3000 = 0.5.
            // The long cast drops anything finer than a thousandth.
            progress = (long) (timeRemapping.e() * 1000) / duration;
        }
        // A timeStretch of 0 is treated as no stretch.
        float stretchTime = n.timeStretch != 0 ? progress / n.timeStretch : progress;
        // The start is a fraction of the composition's frame span. With startFrame 30 and frames 0
        // to 120, startPoint is 0.25, so progress 0.5 gives the children a time of 0.25.
        float startPoint = n.startFrame / (n.composition.endFrame - n.composition.startFrame);
        float time = stretchTime - startPoint;

        for (int i = childLayers.size() - 1; i >= 0; i--) {
            childLayers.get(i).b(time);
        }
    }
}
