/*
 * Overlay view whose drawn progress follows a target value. setProgress only stores the target
 * and, through compareAndSet, posts a new ProgressRunnable on the main thread only while animating
 * is false; calls made while it is true just move the target.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.ProgressRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

/** Darkens the part of the app icon not yet downloaded; moves to a new value in small steps. */
public class DownloadProgressOverlay extends View {
    public float progress;
    public float target;
    public final AtomicBoolean animating = new AtomicBoolean(false);
    public ProgressRunnable animationRunnable;
    public Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();

    public DownloadProgressOverlay(Context context) {
        super(context);
        paint.setColor(0x99000000);
    }

    public void setProgress(float value) {
        target = value;
        if (animating.compareAndSet(false, true)) {
            animationRunnable = new ProgressRunnable(this);
            handler.post(animationRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle runs from progress times the height down to the bottom: at progress 0.25
        // on a 200 px view, rows 50 to 200 are darkened.
        canvas.drawRect(0, getHeight() * progress, getWidth(), getHeight(), paint);
    }
}
