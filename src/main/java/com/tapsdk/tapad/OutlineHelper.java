/*
 * Clips views to a centered circle through an outline provider, and lets callers ask a view to
 * query its outline again.
 */
package com.tapsdk.tapad;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class OutlineHelper implements OutlineUpdater {

    public void applyCircleClip(View view) {
        view.setOutlineProvider(new CircleOutlineProvider());
        view.setClipToOutline(true);
    }

    @Override
    public void invalidateOutline(View view) {
        view.invalidateOutline();
    }

    public static final class CircleOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // The diameter is the shorter side: a 200×100 view gives radius 50 and the oval (50,
            // 0, 150, 100). Odd sizes lose a pixel to integer division.
            int size = Math.min(view.getWidth(), view.getHeight());
            int centerX = view.getWidth() / 2;
            int centerY = view.getHeight() / 2;
            int radius = size / 2;
            outline.setOval(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }
    }
}
