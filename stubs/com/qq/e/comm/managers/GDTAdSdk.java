package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the GDT ad SDK's start (the SDK is not here). An app id GDT could issue (digits
 * only) starts; any other fails. The start listener is answered on the main thread.
 */
public final class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private GDTAdSdk() {
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(final OnStartListener listener) {
        final String id = appId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id != null && id.matches("[0-9]+")) {
                listener.onStartSuccess();
            } else {
                listener.onStartFailed(new IllegalStateException("invalid GDT app id: " + id));
            }
        });
    }
}
