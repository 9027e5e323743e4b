/*
 * Starts the GDT SDK in two steps: it registers the app id from config.getMediaId(), then starts
 * the SDK. Once start calls back, it reports the outcome to the init listener. initSuccess is a
 * process-wide flag holding the last result, and it is set before the listener is told.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.tapsdk.tapad.group.IAdIpc$IInitListener;
import com.tapsdk.tapad.group.config.MediaConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/** The GDT network's adapter: starts the GDT SDK with the media's GDT app id. */
public final class TapGDTManagerHolder {
    public static final AtomicBoolean initSuccess = new AtomicBoolean(false);

    public TapGDTManagerHolder() {
    }

    public void init(Context context, MediaConfig config, final IAdIpc$IInitListener listener) {
        GDTAdSdk.initWithoutStart(context.getApplicationContext(), config.getMediaId());
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                initSuccess.set(true);
                listener.onInitSuccess();
            }

            @Override
            public void onStartFailed(Exception e) {
                initSuccess.set(false);
                // Reports failure with code -1 and the exception's message, which may be null.
                listener.onInitFail(-1, e.getMessage());
            }
        });
    }
}
