/*
 * Holds the media's settings for the group SDK. The nested Builder writes straight into one config
 * instance and build() returns that instance. The fields are public, so they can also be set
 * directly; mTapClientId and data have no builder method at all.
 */
package com.tapsdk.tapad.group;

/**
 * The media's settings for the group SDK, made by {@link Builder} and handed to
 * {@link DirichletSdk#init}. The custom controller says which device data the SDK may use; it is
 * the default one (everything allowed) unless the media sets its own.
 */
public final class DirichletAdConfig {
    public long mMediaId;
    public String mMediaName;
    public String mMediaKey;
    public String mTapClientId;
    public String data;
    public boolean shakeEnabled;
    public boolean mIsDebug;
    /**
     * Starts as the base controller, whose every check returns true, until the media replaces it.
     */
    public DirichletCustomController mCustomController = new DirichletCustomController();

    public static class Builder {
        private final DirichletAdConfig config = new DirichletAdConfig();

        public Builder() {
        }

        public Builder withMediaId(long mediaId) {
            config.mMediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            config.mMediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            config.mMediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            config.mIsDebug = debug;
            return this;
        }

        public Builder shakeEnabled(boolean enabled) {
            config.shakeEnabled = enabled;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so a with* call made after
         * build() still changes the config already handed out.
         */
        public DirichletAdConfig build() {
            return config;
        }
    }
}
