/*
 * Holds the AdHostView for a BannerAdInfoCard card listener and adds no methods of its own.
 */
package com.tapsdk.tapad;

public final class ForwardingCallback implements BannerAdInfoCard.CardListener {
    public final AdHostView hostView;

    public ForwardingCallback(AdHostView hostView) {
        this.hostView = hostView;
    }
}
