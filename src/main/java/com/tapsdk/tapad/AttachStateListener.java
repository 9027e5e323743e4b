/*
 * Keeps an AdHostView's visibility tracking in step with window attachment. Attaching reports a
 * visibility flip only when the state differs from the owner's last state, and records an exposure
 * when the view is visible. Detaching reports hidden and cancels the owner's pending visibility
 * check.
 */
package com.tapsdk.tapad;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final AdHostView owner;

    public AttachStateListener(AdHostView owner) {
        this.owner = owner;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        final boolean nowVisible = AdHostView.isViewVisible(v);
        if (nowVisible != owner.lastVisible) owner.trackVisibilityChange(nowVisible);
        owner.lastVisible = nowVisible;
        if (nowVisible) owner.trackExposure(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (owner.lastVisible) owner.trackVisibilityChange(false);
        owner.lastVisible = false;
        v.removeCallbacks(owner.visibilityChecker);
    }
}
