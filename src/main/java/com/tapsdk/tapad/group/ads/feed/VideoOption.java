/*
 * The autoplay policy for a feed ad's video, which defaults to WIFI; ALWAYS is the other choice.
 */
package com.tapsdk.tapad.group.ads.feed;

/** When a feed ad's video plays by itself. */
public class VideoOption {
    public AutoPlayPolicy autoPlayPolicy = AutoPlayPolicy.WIFI;

    public enum AutoPlayPolicy {
        ALWAYS, WIFI
    }
}
