package com.tapsdk.tapad;

/** Stand-in for the animation renderer's matte-type lookup: 1 is ADD, 2 is INVERT. */
public final class LayerTypeUtils {

    public static int ordinal(LayerModel.MatteType matteType) {
        return matteType.ordinal();
    }
}
