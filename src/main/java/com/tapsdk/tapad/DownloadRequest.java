/*
 * Holds the settings of one download; fill a Builder's public fields and URLs, then construct the
 * request from it.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the download engine fetches: the URLs (the first is used), the file name and directory,
 * whether a partial file is resumed, and the request headers.
 */
public final class DownloadRequest {
    public final List<String> urls;
    public final String fileName;
    public final String directory;
    public final boolean supportResume;
    public final boolean multiThread;
    public final Map<String, List<String>> headers;

    public DownloadRequest(Builder builder) {
        // The URL list is copied, so URLs added to the builder later are not part of this request.
        // The headers map is the builder's own object and is shared.
        this.urls = new ArrayList<>(builder.urls);
        this.fileName = builder.fileName;
        this.directory = builder.directory;
        this.supportResume = builder.supportResume;
        this.multiThread = builder.multiThread;
        this.headers = builder.headers;
    }

    public static final class Builder {
        public final List<String> urls = new ArrayList<>();
        public String fileName;
        public String directory;
        public boolean supportResume;
        public boolean multiThread;
        public Map<String, List<String>> headers;

        /**
         * Returns the builder so calls can be chained; duplicate and null URLs are kept as given.
         */
        public Builder addUrl(String url) {
            urls.add(url);
            return this;
        }
    }
}
