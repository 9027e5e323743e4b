/*
 * A serialisable record filled from video_url and expire_time, which keeps -1 when absent.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/** One video of a creative; expireTime in seconds, -1 for never. */
public class VideoInfo implements Serializable {
    public String videoUrl;
    public long expireTime = -1L;
}
