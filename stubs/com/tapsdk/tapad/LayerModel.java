package com.tapsdk.tapad;

/**
 * Stand-in for the animation renderer's layer model (the renderer's rest is not in this project):
 * a layer's type (1 to 7, as LayerTypes names them), its place among the composition's layers,
 * its matte, size and timing.
 */
public final class LayerModel {

    public enum MatteType { NONE, ADD, INVERT, LUMA, LUMA_INVERTED, UNKNOWN }

    public final CompositionModel composition;
    public final String name;
    public final long id;
    public final int layerType;
    public long parentId = -1;
    public MatteType matteType = MatteType.NONE;
    /** The precomp a PreComp layer shows. */
    public String refId;
    public int solidColor;
    public float width;
    public float height;
    public float timeStretch = 1f;
    public float startFrame;
    public FloatSpec timeRemapping;

    public LayerModel(CompositionModel composition, String name, long id, int layerType) {
        this.composition = composition;
        this.name = name;
        this.id = id;
        this.layerType = layerType;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public MatteType getMatteType() {
        return matteType;
    }

    public FloatSpec getTimeRemapping() {
        return timeRemapping;
    }
}
