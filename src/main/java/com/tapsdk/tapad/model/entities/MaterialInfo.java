/*
 * A serialisable record of a creative. Its three lists start empty, and AdInfo's JSON constructor
 * fills only images and videos.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An ad's creative: its MaterialType ordinal, template (5 is an interstitial) and files. */
public class MaterialInfo implements Serializable {
    public int materialType;
    public int templateType;
    public List<ImageInfo> images = new ArrayList<>();
    public List<VideoInfo> videos = new ArrayList<>();
    public List<HtmlInfo> htmls = new ArrayList<>();
}
