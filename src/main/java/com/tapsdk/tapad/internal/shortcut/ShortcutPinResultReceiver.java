/*
 * Broadcast receiver that ends a shortcut pin request, identified by the last path segment of the
 * intent data, and always reports it as pinned.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tapsdk.tapad.ShortcutPinManager;

/**
 * Receives the launcher's answer to one pin request (data tapad-shortcut-pin://result/pinId) and
 * finishes that request as pinned.
 */
public final class ShortcutPinResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // An intent without data or a path segment is ignored, so no pin request is finished by
        // it.
        if (data != null && data.getLastPathSegment() != null) {
            ShortcutPinManager.finish(data.getLastPathSegment(), true);
        }
    }
}
