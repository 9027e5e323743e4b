package com.windmill.sdk;

/** Stand-in for the WindMill/ToBid ad SDK's init settings (no settings are read here). */
public class WMAdConfig {

    public static class Builder {
        public WMAdConfig build() {
            return new WMAdConfig();
        }
    }
}
