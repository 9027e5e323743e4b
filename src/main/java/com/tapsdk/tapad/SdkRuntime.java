/*
 * A single instance made lazily through a holder class: Holder.INSTANCE is built on the first
 * getInstance call, and the JVM's class initialization makes that thread-safe.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdNetworkType;

/** The SDK's process-wide state: the media's global settings and the versions it reports. */
public final class SdkRuntime {
    public static final String SDK_VERSION = "1.0.0";

    public static final class Holder {
        public static final SdkRuntime INSTANCE = new SdkRuntime();
    }

    public MediaGlobalSettings mediaGlobalSettings = new MediaGlobalSettings();
    /** The ad server's settings. */
    public final ServerConfig serverConfig = new ServerConfig();

    public static SdkRuntime getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized MediaGlobalSettings getMediaGlobalSettings() {
        return mediaGlobalSettings;
    }

    /** The version of the network SDK that this build carries. */
    public String getSdkVersion(AdNetworkType network) {
        // Only AD_TAP maps to SDK_VERSION; any other network, and null, gives an empty string.
        return network == AdNetworkType.AD_TAP ? SDK_VERSION : "";
    }

    public String getAdapterVersion(AdNetworkType network) {
        return SDK_VERSION;
    }
}
