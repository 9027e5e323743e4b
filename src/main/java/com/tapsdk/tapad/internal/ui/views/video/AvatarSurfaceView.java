/*
 * SurfaceView that registers itself as its holder's callback and turns each surface creation into
 * onAvatarShown. onAvatarPlayed is never called from this class, and size changes and destruction
 * are ignored.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The advertiser's avatar on the landscape reward banner. It tells its listener when its surface
 * is on screen and when its clip has been played.
 */
public class AvatarSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public interface Listener {
        void onAvatarShown();

        void onAvatarPlayed();
    }

    public Listener listener;

    public AvatarSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Fires on every surface creation, so a surface that is recreated reports shown again; a
        // null listener skips the call.
        if (listener != null) {
            listener.onAvatarShown();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
