package com.qq.e.ads.cfg;

/** Stand-in for the GDT ad SDK (not here): video settings of a feed ad. */
public class VideoOption {
    public final int autoPlayPolicy;

    VideoOption(Builder builder) {
        autoPlayPolicy = builder.autoPlayPolicy;
    }

    public static class Builder {
        int autoPlayPolicy;

        public Builder setAutoPlayPolicy(int policy) {
            autoPlayPolicy = policy;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
