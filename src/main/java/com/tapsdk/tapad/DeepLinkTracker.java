package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Follows the app's activities (the current one, and whether the app has gone to the background)
 * to report a user's return after a deep link took them to another app; and watches for awaited
 * installs: a package-added receiver plus a poll per awaited package (10 checks, 3 s apart).
 */
public final class DeepLinkTracker implements Application.ActivityLifecycleCallbacks {
    public static final int POLL_ATTEMPTS = 10;
    public static final long POLL_INTERVAL_MS = 3000;
    private static final DeepLinkTracker INSTANCE = new DeepLinkTracker();

    public final AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    public final AtomicBoolean tracking = new AtomicBoolean(false);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile Runnable pendingCheckTask;
    public volatile PackageInstallReceiver packageInstallReceiver;

    public volatile WeakReference<Activity> currentActivityRef = new WeakReference<>(null);
    public volatile String pendingTrackBack;
    public volatile String pendingTrackId;
    public volatile String pendingLink;
    public volatile String sourceActivityName;
    public volatile long launchTimeMillis;
    public int startedActivities;
    public long leftAppMillis;

    public static DeepLinkTracker getInstance() {
        return INSTANCE;
    }

    /** Starts following the app's activities (once). */
    public void startTracking(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application && tracking.compareAndSet(false, true)) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
        }
    }

    /** Registers the package-added receiver (once) and polls each awaited install. */
    public void schedule() {
        Context context = AppContextHolder.context;
        if (context == null) {
            return;
        }
        if (receiverRegistered.compareAndSet(false, true)) {
            PackageInstallReceiver receiver = new PackageInstallReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            packageInstallReceiver = receiver;
        }
        InstallTracker tracker = InstallTracker.getInstance();
        for (InstallTracker.InstallEntry entry : tracker.pendingEntries.values()) {
            if (!entry.consumed.get()) {
                Runnable task = tracker.new InstallPollTask(handler, entry.packageName, entry, POLL_ATTEMPTS, POLL_INTERVAL_MS);
                pendingCheckTask = task;
                handler.postDelayed(task, POLL_INTERVAL_MS);
            }
        }
    }

    public static final class PackageInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            if (data != null && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                InstallTracker.getInstance().onPackageLaunched(data.getSchemeSpecificPart());
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
        String link = pendingLink;
        // The user is back after the app went to the background once the deep link was opened.
        if (link != null && leftAppMillis >= launchTimeMillis) {
            EventTracker.getInstance().track("deeplink_return", new TrackParamsBuilder().requestId(pendingTrackBack)
                    .trackId(pendingTrackId).put(link, "link").put(sourceActivityName, "source_activity")
                    .put(System.currentTimeMillis() - launchTimeMillis, "time_away_ms").build());
            pendingLink = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities <= 0) {
            startedActivities = 0;
            leftAppMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
