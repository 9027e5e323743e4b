/*
 * Rendering options for a feed ad; each instance starts with its own default VideoOption.
 */
package com.tapsdk.tapad.group.ads.feed;

/** How a feed ad is rendered. */
public class FeedOption {
    public VideoOption videoOption = new VideoOption();
}
