/*
 * Tracks launcher requests to pin a shortcut and reports each outcome to a callback. requestPin
 * stores a PendingPin under a random id and registers a receiver for a result URI carrying that
 * id. It also schedules a timeout on the main thread and hands the launcher a broadcast
 * PendingIntent for that URI. finish undoes all three steps and reports to the callback.
 */
package com.tapsdk.tapad;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PatternMatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.shortcut.ShortcutPinResultReceiver;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ShortcutPinManager {
    /**
     * Keyed by pin id. An entry exists from requestPin until finish removes it.
     */
    public static final ConcurrentHashMap<String, PendingPin> pendingRequests =
            new ConcurrentHashMap<String, PendingPin>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Asks the launcher to pin the shortcut. The answer comes to the request's result receiver;
     * without one within timeoutMs the callback is told false. Returns false when the launcher
     * can't pin.
     */
    public static boolean requestPin(@NonNull Context context, @NonNull ShortcutInfo shortcut,
                                     @NonNull PinResultCallback callback, long timeoutMs) {
        // Below API 26 there is no ShortcutManager, so the call returns false without registering
        // anything or calling the callback.
        ShortcutManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getSystemService(ShortcutManager.class) : null;
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return false;
        }
        final String pinId = UUID.randomUUID().toString();
        PendingPin pin = new PendingPin(context, pinId, callback);
        // The entry and receiver are set up before the launcher is asked, so a result that arrives
        // right away finds them.
        pendingRequests.put(pinId, pin);
        PendingPin.registerResultReceiver(pin, pinId);
        pin.timeoutTask = () -> finish(pinId, false);
        mainHandler.postDelayed(pin.timeoutTask, timeoutMs);
        // The data URI's path carries the pin id and matches only this pin's literal path filter.
        // setPackage limits the broadcast to this app.
        Intent result = new Intent("com.tapsdk.tapad.internal.shortcut.action.STANDARD_RESULT")
                .setData(Uri.parse("tapad-shortcut-pin://result/" + pinId)).setPackage(context.getPackageName());
        // The request code is the id's hash, so different pins normally get separate
        // PendingIntents. Their distinct data URIs also tell them apart.
        PendingIntent answer = PendingIntent.getBroadcast(context, pinId.hashCode(), result,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // When the launcher refuses, finish runs at once, so the callback hears false as well as
        // the caller.
        if (!manager.requestPinShortcut(shortcut, answer.getIntentSender())) {
            finish(pinId, false);
            return false;
        }
        return true;
    }

    /** Ends the request once (answer or timeout): cancels its timeout, drops its receiver, tells its callback. */
    public static void finish(String pinId, boolean pinned) {
        // ConcurrentHashMap.remove is atomic. If a result and the timeout race, only one of them
        // gets the entry.
        PendingPin pin = pendingRequests.remove(pinId);
        if (pin == null) {
            return;
        }
        if (pin.timeoutTask != null) {
            mainHandler.removeCallbacks(pin.timeoutTask);
        }
        if (pin.registered) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is ignored.
            try {
                pin.context.unregisterReceiver(pin.resultReceiver);
            } catch (IllegalArgumentException ignore) {
            }
            pin.registered = false;
        }
        if (pin.callback != null) {
            pin.callback.onPinResult(pinned);
        }
    }

    public static final class PendingPin {
        @NonNull
        public final Context context;
        @NonNull
        public final String pinId;
        @Nullable
        public PinResultCallback callback;
        @Nullable
        public ShortcutPinResultReceiver resultReceiver;
        public boolean registered;
        @Nullable
        public Runnable timeoutTask;

        public PendingPin(@NonNull Context context, @NonNull String pinId, @NonNull PinResultCallback callback) {
            this.context = context;
            this.pinId = pinId;
            this.callback = callback;
        }

        // 注册接收该 pinId 对应的快捷方式固定结果的广播
        public static void registerResultReceiver(PendingPin pin, String pinId) {
            pin.resultReceiver = new ShortcutPinResultReceiver();
            IntentFilter filter = new IntentFilter("com.tapsdk.tapad.internal.shortcut.action.STANDARD_RESULT");
            filter.addDataScheme("tapad-shortcut-pin");
            // Matches host result with any port. Together with the scheme and the literal path,
            // the filter matches only the result URI for this pinId.
            filter.addDataAuthority("result", null);
            filter.addDataPath("/".concat(pinId), PatternMatcher.PATTERN_LITERAL);
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pin.context.registerReceiver(pin.resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                pin.context.registerReceiver(pin.resultReceiver, filter);
            }
            pin.registered = true;
        }
    }
}
