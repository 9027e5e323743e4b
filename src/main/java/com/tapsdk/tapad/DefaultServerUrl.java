package com.tapsdk.tapad;

/**
 * The Compass (observability) server used when the server has sent no list: under the SDK's
 * server setting "tapad.server" (as UrlConfig), this machine by default.
 */
public final class DefaultServerUrl {
    public static final String URL = System.getProperty("tapad.server", "http://localhost") + "/compass";
}
