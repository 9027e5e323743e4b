/*
 * An immutable snapshot of one download engine callback, built in two steps: the caller fills a
 * Builder, whose type and id are fixed when it is created, then passes it to the DownloadEvent
 * constructor, which copies every field.
 */
package com.tapsdk.tapad;

/**
 * An event of the download engine for one download id. Types: 0 started, 1 progress, 2 paused,
 * 3 restarted from a partial file, 4 resumed by the user, 5 completed, 7 failed, 8 canceled.
 */
public final class DownloadEvent {
    public final int type;
    public final String id;
    public final int progress;
    public final long downloadedBytes;
    public final long totalBytes;
    public final double speed;
    public final int errorCode;
    public final String errorMessage;

    public DownloadEvent(Builder builder) {
        this.type = builder.type;
        this.id = builder.id;
        this.progress = builder.progress;
        this.downloadedBytes = builder.downloadedBytes;
        this.totalBytes = builder.totalBytes;
        this.speed = builder.speed;
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
    }

    /**
     * Fields left unset keep Java defaults, so a pause event carries progress 0, sizes 0, speed 0,
     * error code 0 and a null message. Changing a builder afterwards does not alter an event
     * already built from it.
     */
    public static final class Builder {
        public final int type;
        public final String id;
        public int progress;
        public long downloadedBytes;
        public long totalBytes;
        public double speed;
        public int errorCode;
        public String errorMessage;

        public Builder(int type, String id) {
            this.type = type;
            this.id = id;
        }
    }
}
