/*
 * Initialises the group SDK. It stores the application context in AppContextHolder, then hands the
 * config to DirichletConfigManager. The listener it passes on is a wrapper that lets through only
 * the first answer, success or failure.
 */
package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.group.config.DirichletConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** The group SDK's entry point. */
public final class DirichletSdk {

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String message);
    }

    private DirichletSdk() {
    }

    /** The listener hears once whether init succeeded. */
    public static void init(Context context, DirichletAdConfig config, final InitListener listener) {
        // The application context is stored rather than the given one, so holding it does not keep
        // an activity alive.
        AppContextHolder.context = context.getApplicationContext();
        // compareAndSet(false, true) succeeds for only one caller. If the manager reports twice,
        // or reports both success and failure, the media's listener still hears exactly one
        // answer.
        final AtomicBoolean answered = new AtomicBoolean(false);
        // A null listener is passed on as null rather than wrapped.
        DirichletConfigManager.getInstance().init(context, config, listener == null ? null : new InitListener() {
            @Override
            public void onInitSuccess() {
                if (answered.compareAndSet(false, true)) {
                    listener.onInitSuccess();
                }
            }

            @Override
            public void onInitFail(int code, String message) {
                if (answered.compareAndSet(false, true)) {
                    listener.onInitFail(code, message);
                }
            }
        });
    }
}
