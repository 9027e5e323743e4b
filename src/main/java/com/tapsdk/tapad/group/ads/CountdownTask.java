/*
 * Delayed retry that start() queues when the overlay could not be attached. It tries to show the
 * overlay again, then either reports completion for a zero-length countdown or starts the tick
 * loop.
 */
package com.tapsdk.tapad.group.ads;

import android.os.SystemClock;

public final class CountdownTask implements Runnable {
    public final FallbackCountdownController owner;

    public CountdownTask(FallbackCountdownController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Does nothing after release, or once an earlier retry has attached the overlay, so the
        // remaining queued retries have no effect.
        if (owner.destroyed || owner.overlay != null) {
            return;
        }
        if (!owner.showOverlay()) {
            return;
        }
        if (owner.finished) {
            owner.refreshCountdown();
            owner.notifyCompleted();
            owner.notifyReward();
            return;
        }
        if (owner.destroyed || owner.finished || !owner.paused) {
            return;
        }
        owner.paused = false;
        owner.resumedAt = SystemClock.elapsedRealtime();
        owner.mainHandler.removeCallbacks(owner.tickTask);
        owner.mainHandler.post(owner.tickTask);
    }
}
