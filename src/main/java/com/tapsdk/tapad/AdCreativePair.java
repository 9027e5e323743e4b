/*
 * Immutable holder for up to four creative assets, any of which may be null.
 */
package com.tapsdk.tapad;

import androidx.annotation.Nullable;

public final class AdCreativePair {
    /**
     * The two fields named image hold VideoAsset values and the two named video hold ImageAsset
     * values. The constructor assigns each argument to the field of the same name.
     */
    @Nullable
    public final VideoAsset primaryImage;
    @Nullable
    public final VideoAsset secondaryImage;
    @Nullable
    public final ImageAsset primaryVideo;
    @Nullable
    public final ImageAsset secondaryVideo;

    public AdCreativePair(@Nullable VideoAsset primaryImage, @Nullable VideoAsset secondaryImage,
                          @Nullable ImageAsset primaryVideo, @Nullable ImageAsset secondaryVideo) {
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
        this.primaryVideo = primaryVideo;
        this.secondaryVideo = secondaryVideo;
    }
}
