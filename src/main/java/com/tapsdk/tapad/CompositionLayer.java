/*
 * Builds and renders a layer that contains other layers. The constructor turns each LayerModel
 * into a BaseLayer, pairs matted layers with their matte, and links every layer to its parent by
 * model id. Bounds, drawing, key-path lookup and progress are then passed down to the resulting
 * childLayers. This layer's optional time remapping decides the progress the children receive.
 */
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

    /**
     * Set from the model's time remap spec or by addValueCallback. When it is null, setProgress
     * passes the given progress straight on.
     */
    @Nullable
    public BaseKeyframeAnimation<Float, Float> timeRemapping;

    public CompositionLayer(LottieDrawable lottieDrawable,LayerModel layerModel, List<LayerModel> layerModels, CompositionModel composition) {
        super(lottieDrawable, layerModel);

        FloatSpec timeRemapping = layerModel.getTimeRemapping();
        if (timeRemapping != null) {
            this.timeRemapping = timeRemapping.createAnimation();
            addAnimation(this.timeRemapping);
            this.timeRemapping.addUpdateListener(this);
        } else {
            this.timeRemapping = null;
        }

        // Keyed by layer model id. It holds matte layers as well as children, so the parent pass
        // below can link both.
        LongSparseArray<BaseLayer> layerMap = new LongSparseArray<>(composition.getLayers().size());

        BaseLayer mattedLayer = null;
        // The loop walks the models from last to first and inserts at index 0, so childLayers
        // keeps model order. A layer whose matte type is ADD or INVERT receives the next earlier
        // non-null layer through setMatteLayer(). That layer is not added as a child.
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            LayerModel lm = layerModels.get(i);
            BaseLayer layer = BaseLayer.forModel(lm, lottieDrawable, composition);
            if (layer == null) {
                continue;
            }

            layerMap.put(layer.getLayerModel().getId(), layer);

            if (mattedLayer != null) {
                mattedLayer.setMatteLayer(layer);
                mattedLayer = null;
            } else {
                childLayers.add(0, layer);

                switch (lm.getMatteType()) {
                    case ADD:
                    case INVERT:
                        mattedLayer = layer;
                        break;
                }
            }
        }

        // Runs as a second pass, after every layer exists, so a parent may come later in the model
        // list than its child. A parent id with no matching layer leaves the layer without a
        // parent.
        for (int i = 0; i < layerMap.size(); i++) {
            BaseLayer layerView = layerMap.get(layerMap.keyAt(i));
            if (layerView != null) {
                BaseLayer parentLayer = layerMap.get(layerView.getLayerModel().getParentId());
                if (parentLayer != null) {
                    layerView.setParentLayer(parentLayer);
                }
            }
        }
    }

    @Override
    public final void getBounds(RectF rect, Matrix parentMatrix) {
        super.getBounds(rect, parentMatrix);
        childBounds.set(0, 0, 0, 0);
        for (int i = childLayers.size() - 1; i >= 0; i--) {
            BaseLayer layer = childLayers.get(i);
            layer.getBounds(childBounds, boundsMatrix);
            // An empty rect is replaced rather than merged, because min/max against a zero rect
            // would stretch the bounds to the origin.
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
    public final void resolveChildKeyPath(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        for (int i = 0; i < childLayers.size(); i++) {
            childLayers.get(i).resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
        }
    }

    @Override
    public final void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        canvas.save();
        // Clips to this layer's own width and height, mapped through the parent matrix. A
        // zero-size layer maps to an empty rect and is left unclipped.
        clipBounds.set(0, 0, layerModel.width, layerModel.height);
        parentMatrix.mapRect(clipBounds);
        // Children are drawn from last to first, so the first child in model order is painted on
        // top.
        for (int i = childLayers.size() - 1; i >= 0; i--) {
            boolean nonEmptyClip = true;
            // clipRect returns false when the clip becomes empty, and that child is then skipped.
            if (!clipBounds.isEmpty()) {
                nonEmptyClip = canvas.clipRect(clipBounds);
            }
            if (nonEmptyClip) {
                childLayers.get(i).draw(canvas, parentMatrix, parentAlpha);
            }
        }
        canvas.restore();
        ResourceCounter.decrementCounter();
    }

    @Override
    public final <T> void addValueCallback(T property, @Nullable LayerValueCallback<T> callback) {
        transform.applyValueCallback(property, callback);
        // Only the time remap property also changes timeRemapping. A null callback drops it, so
        // progress is no longer remapped; a non-null callback replaces it with a callback-driven
        // animation.
        if (property == PropertyKeys.TIME_REMAP) {
            if (callback == null) {
                timeRemapping = null;
            } else {
                timeRemapping = new CallbackKeyframeAnimation(callback);
                animations.add(timeRemapping);
            }
        }
    }

    @Override
    public final void setProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
        super.setProgress(progress);
        if (timeRemapping != null) {
            // 用时间重映射的当前值按合成时长换算出进度
            float duration = lottieDrawable.composition.getDuration();
            // The remapped value times 1000 is truncated to a whole number before division. For
            // example, value 1.2345 and duration 2000 give 1234 / 2000 = 0.617.
            progress = (long) (timeRemapping.getValue() * 1000) / duration;
        }
        // A timeStretch of 0 is treated as no stretch. Example: progress 0.75 and timeStretch 1,
        // with startFrame 30 in a composition spanning frames 0 to 60, give startPoint 0.5 and
        // time 0.25.
        float stretchTime = layerModel.timeStretch != 0 ? progress / layerModel.timeStretch : progress;
        float startPoint = layerModel.startFrame / (layerModel.composition.endFrame - layerModel.composition.startFrame);
        float time = stretchTime - startPoint;

        // Every child gets the same shifted time, which can be negative. For example, progress 0.2
        // with startPoint 0.5 gives -0.3.
        for (int i = childLayers.size() - 1; i >= 0; i--) {
            childLayers.get(i).setProgress(time);
        }
    }
}
