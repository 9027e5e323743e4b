/*
 * A serialisable record filled from image_url, width and height; absent numbers read as 0.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/** One image of a creative. */
public class ImageInfo implements Serializable {
    public String imageUrl;
    public int width;
    public int height;
}
