package com.tapsdk.tapad;

/**
 * LayerTypes 是一个工具类，用于获取图层 type（int）对应的名称。
 */
public final class LayerTypes {

    /**
     *
     * @param lottieLayerType layer type id
     * @return the name of lottieLayerType, or the string "null" if lottieLayerType is undefined.
     */
    public static String getLayerTypeName(int lottieLayerType) {
        // Only ids 1 to 7 are mapped.
        if (lottieLayerType == 1) {
            return "PreComp";
        }
        if (lottieLayerType == 2) {
            return "Solid";
        }
        if (lottieLayerType == 3) {
            return "Image";
        }
        if (lottieLayerType == 4) {
            return "Null";
        }
        if (lottieLayerType == 5) {
            return "Shape";
        }
        if (lottieLayerType == 6) {
            return "Text";
        }
        if (lottieLayerType == 7) {
            return "Unknown";
        }
        // This is the string "null", not a null reference; it is returned for 0, 8 and any other
        // unmapped id, and differs from "Null" (id 4) only in case.
        return "null";
    }
}
