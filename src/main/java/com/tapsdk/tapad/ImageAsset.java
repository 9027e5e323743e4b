/*
 * Holds one image asset's file name, fixed at construction, and a nullable bitmap that callers may
 * assign later.
 */
package com.tapsdk.tapad;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * {@link ImageAsset} 表示单个图像资产：文件名以及可动态设置的位图。
 */
public final class ImageAsset {

    @Nullable
    public Bitmap bitmap;

    /**
     * @param dirName  图像资产目录（未使用）。
     * @param fileName 图像资产文件名。
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public ImageAsset(String dirName, String fileName) {
        // dirName is accepted but not stored.
        this.fileName = fileName;
    }

    public final String fileName;

}
