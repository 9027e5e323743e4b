/*
 * Posted as a Runnable, it repeats the host's exposure tracking, but only while the host still has
 * a banner layout.
 */
package com.tapsdk.tapad;

/** Re-runs a banner's exposure tracking on its layout. */
public final class ExposureRunnable implements Runnable {
    public final AdHostView host;

    public ExposureRunnable(AdHostView host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.bannerLayout != null) {
            host.trackExposure(host.bannerLayout);
        }
    }
}
