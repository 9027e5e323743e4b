/*
 * Derives every server address from one base, configHost, which is read once when the class loads.
 * mainApiUrl and the host whitelist are taken from it at that moment, so assigning configHost
 * later does not update them.
 */
package com.tapsdk.tapad;

/**
 * The SDK's server addresses. The config server's address is a setting: the system property
 * "tapad.server" (a base URL such as http://localhost:8080), read when this class loads.
 */
public final class UrlConfig {
    public static String configHost = System.getProperty("tapad.server", "http://localhost");
    /** The SDK's main API: the same server as the config. */
    public static String mainApiUrl = configHost;
    /** Hosts whose downloads carry the SDK's user-agent tag: the SDK's own server. */
    public static String[] hostWhiteList = {java.net.URI.create(configHost).getHost()};

    private UrlConfig() {
    }

    /** The URL of path on host; a trailing slash on host is dropped. */
    public static String resolve(String host, String path) {
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + path;
    }
}
