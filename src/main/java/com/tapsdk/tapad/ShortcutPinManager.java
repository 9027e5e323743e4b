package com.tapsdk.tapad;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.shortcut.ShortcutPinResultReceiver;

import java.util.concurrent.ConcurrentHashMap;

public final class ShortcutPinManager {
    /**
     * This map is shared by all callers. ConcurrentHashMap rejects null keys and null values.
     */
    public static final ConcurrentHashMap<String, PendingPin> pendingRequests =
            new ConcurrentHashMap<String, PendingPin>();
    /**
     * Work posted to this handler runs on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final class PendingPin {
        @NonNull
        public final Context context;
        @NonNull
        public final String pinId;
        @Nullable
        public AdSlotInfo callback;
        @Nullable
        public ShortcutPinResultReceiver resultReceiver;
        /**
         * This becomes true only after registerResultReceiver has registered resultReceiver on
         * context.
         */
        public boolean registered;
        @Nullable
        public Runnable timeoutTask;

        public PendingPin(@NonNull Context context, @NonNull String pinId, @NonNull AdSlotInfo callback) {
            this.context = context;
            this.pinId = pinId;
            this.callback = callback;
        }

        // 注册接收该 pinId 对应的快捷方式固定结果的广播
        public static void registerResultReceiver(PendingPin pin, String pinId) {
            pin.resultReceiver = new ShortcutPinResultReceiver();
            IntentFilter filter = new IntentFilter("com.tapsdk.tapad.internal.shortcut.action.STANDARD_RESULT");
            filter.addDataScheme("tapad-shortcut-pin");
            filter.addDataAuthority("result", null);
            filter.addDataPath("/".concat(pinId), 0);
            // API 33 added the flagged overload. RECEIVER_NOT_EXPORTED keeps other apps from
            // sending to this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                pin.context.registerReceiver(pin.resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                pin.context.registerReceiver(pin.resultReceiver, filter);
            }
            pin.registered = true;
        }
    }
}
