/*
 * Runs on the overlay's handler and reposts itself every 16 ms until progress equals target, then
 * clears the animating flag.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.DownloadProgressOverlay;

/** One step of the download overlay's move towards its target progress. */
public final class ProgressRunnable implements Runnable {
    public final DownloadProgressOverlay overlay;

    public ProgressRunnable(DownloadProgressOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        float step = overlay.target - overlay.progress;
        // Each step closes a quarter of the gap, so 0 towards 1 goes 0.25, then 0.4375, and so on.
        // A gap under 0.02 snaps straight to the target, which makes the exact equality check
        // below end the loop.
        overlay.progress = Math.abs(step) < 0.02f ? overlay.target : overlay.progress + step / 4;
        overlay.invalidate();
        if (overlay.progress == overlay.target) {
            overlay.animating.set(false);
        } else {
            overlay.handler.postDelayed(this, 16L);
        }
    }
}
