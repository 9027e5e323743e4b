/*
 * A single volatile field, so a URL set on one thread is seen by readers on other threads; it
 * starts as null.
 */
package com.tapsdk.tapad;

/**
 * The ad server's settings: where a bid loss is reported.
 */
public final class ServerConfig {
    public volatile String lossNoticeUrl;
}
