/*
 * Holds the media id and key as public fields that the constructor fills and callers may later
 * reassign.
 */
package com.tapsdk.tapad;

/**
 * TapAD's media settings: the media id and its key.
 */
public class TapAdConfig {
    public Long mMediaId;
    public String mMediaKey;

    public TapAdConfig(Long mediaId, String mediaKey) {
        mMediaId = mediaId;
        mMediaKey = mediaKey;
    }
}
