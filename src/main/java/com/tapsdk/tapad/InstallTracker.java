/*
 * Follows apps installed from ads until the package is detected, then sends install-success
 * reports. trackPendingInstall stores one InstallEntry per package in pendingEntries, saves a JSON
 * snapshot to SharedPreferences and asks DeepLinkTracker to schedule checks. onPackageLaunched,
 * called directly or by InstallPollTask, claims an entry once through its consumed flag. It clears
 * the matching snapshot, reports to monitor URLs, AdTrackReporter and EventTracker, posts a
 * PackageEvent, and unregisters the install receiver when no live entry remains. After a restart,
 * checkOnInit reads the snapshot on a background executor and reports it as "restart_detection" if
 * the package is installed.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 应用安装信息编排器
 */
public final class InstallTracker {

    /**
     * Volatile pairs with the double-checked lock in getInstance, so a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    public static volatile InstallTracker instance;
    /**
     * 24 hours, which is 86,400,000 ms. It applies to both in-memory entries (by startTimeMs) and
     * the persisted snapshot (by its st value).
     */
    public static final long ttlMillis = TimeUnit.HOURS.toMillis(24);

    /**
     * Keyed by package name, so a package has at most one entry. Replaced entries are marked
     * consumed before they are dropped.
     */
    public final ConcurrentHashMap<String, InstallEntry> pendingEntries = new ConcurrentHashMap<>();

    public static InstallTracker getInstance() {
        if (instance == null) {
            synchronized (InstallTracker.class) {
                if (instance == null) {
                    instance = new InstallTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Registers a new install to watch. fileSizeBytes is used only in the poll-timeout event, and
     * reportEnabled is passed through to AdTrackReporter on success.
     */
    public final void trackPendingInstall(long fileSizeBytes,
                             @Nullable AdFormat adType, @Nullable AdContext adContext,
                             @NonNull String packageName, boolean reportEnabled) {

        // Expired entries are pruned before the new one is added, consumed or not. For example, an
        // entry started 25 hours ago is removed. Removing through the iterator is allowed on a
        // ConcurrentHashMap while it is being iterated.
        Iterator<Map.Entry<String, InstallEntry>> it = pendingEntries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, InstallEntry> e = it.next();
            InstallEntry pending = e.getValue();
            boolean expired = (System.currentTimeMillis() - pending.startTimeMs) > ttlMillis;
            if (expired) {
                it.remove();
            }
        }

        // 若同包名存在旧条目：标记为已消费，避免旧轮询任务在新条目覆盖后误触发上报
        InstallEntry existing = pendingEntries.get(packageName);
        if (existing != null) {
            existing.consumed.compareAndSet(false, true);
        }

        InstallEntry entry = new InstallEntry(
                packageName,
                adContext,
                adType,
                System.currentTimeMillis(),
                fileSizeBytes,
                reportEnabled);

        // put replaces the previous entry for this package. Its consumed flag was already set
        // above, so its poll task stops.
        pendingEntries.put(packageName, entry);

        // One snapshot is kept under a single key, so tracking a second package overwrites the
        // first package's snapshot.
        if (AppContextHolder.context != null) {
            try {
                JSONObject snapshot = new JSONObject();
                // Wall-clock start time. After a restart, checkPersistedInstall compares it with
                // ttlMillis.
                snapshot.put("st", entry.startTimeMs);
                // Read back when the ad context, which also names it, is missing.
                snapshot.put("pkg", entry.packageName);
                // The ts key carries the page source. loadPersisted reads it back into
                // PendingInstall.pageSource.
                snapshot.put("ts", entry.pageSource);
                // ctx is written only when an ad context exists. loadPersisted prefers it over the
                // top-level keys.
                AdContext c = entry.adContext;
                if (c != null) {
                    snapshot.put("ctx", c.toJson());
                }
                SharedPreferences prefs = AppContextHolder.context
                        .getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE);
                // apply writes asynchronously. Any JSON or preference error is logged and tracking
                // still proceeds, just without persistence.
                prefs.edit().putString("pending_install_info", snapshot.toString()).apply();
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("InstallTracker: persist failed: "));
            }
        }

        // Scheduling comes after the entry is stored, so any check it triggers finds the entry.
        DeepLinkTracker.getInstance().schedule();
    }

    /**
     * Reports the first detection of a tracked package. It does nothing if the package has no
     * entry or the entry was already claimed. The compareAndSet ensures that exactly one caller,
     * whether the poll task, the receiver or another path, sends the reports.
     */
    public final void onPackageLaunched(@NonNull String packageName) {
        InstallEntry entry = pendingEntries.get(packageName);
        if (entry == null) {
            return;
        }
        if (!entry.consumed.compareAndSet(false, true)) {
            return;
        }
        // Only this entry goes: a newer one tracked for the package meanwhile stays.
        pendingEntries.remove(packageName, entry);
        // Clear persisted snapshot if it matches this package
        String pkg = entry.packageName;
        if (AppContextHolder.context != null) {
            try {
                SharedPreferences prefs = AppContextHolder.context
                        .getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE);
                // The snapshot is removed only if it names this package, because it may belong to
                // a package tracked later. The name is read from ctx.pkg first, then from the
                // top-level pkg. Errors are swallowed.
                String json = prefs.getString("pending_install_info", null);
                if (json != null) {
                    JSONObject obj = new JSONObject(json);
                    String persistedPkg = null;
                    JSONObject ctxJson = obj.optJSONObject("ctx");
                    if (ctxJson != null) persistedPkg = ctxJson.optString("pkg", null);
                    if (persistedPkg == null) persistedPkg = obj.optString("pkg", null);
                    if (pkg.equals(persistedPkg)) {
                        prefs.edit().remove("pending_install_info").apply();
                    }
                }
            } catch (Exception ignore) {
            }
        }

        if (entry.adContext != null) {
            List<String> callbackUrls = entry.adContext.monitorUrls;
            if (callbackUrls != null && !callbackUrls.isEmpty()) {
                // Monitor callbacks are sent with no extra parameters, only the context's dynamic
                // headers.
                MonitorReporter.report(callbackUrls, (HashMap) null, entry.adContext.dynamicHeaders);
            }
        }

        // Elapsed realtime keeps the duration unaffected by wall-clock changes. It measures from
        // entry creation to detection.
        long timeSpent = SystemClock.elapsedRealtime() - entry.startElapsedMs;

        AdContext ctx = entry.adContext;
        // A context with a request id gets the full report, with the ad type defaulting to
        // InterstitialAd. In the else branch the request id is always null, so the fallback report
        // runs only when the context has a trackId.
        if (ctx != null && ctx.requestId != null) {
            AdTrackReporter.report(
                    timeSpent,
                    entry.adType != null ? entry.adType : AdFormat.InterstitialAd,
                    entry.adContext,
                    entry.packageName,
                    "intent",
                    entry.pageSource,
                    entry.reportEnabled
            );
        } else {
            String ridFallback = ctx != null ? ctx.requestId : null;
            String tidFallback = ctx != null ? ctx.trackId : null;
            boolean hasId = ridFallback != null || tidFallback != null;
            if (hasId) {
                AdTrackReporter.report(
                        ridFallback,
                        tidFallback,
                        entry.packageName,
                        timeSpent,
                        "intent",
                        entry.pageSource
                );
            }
        }

        try {
            // A non-positive elapsed time becomes null. For example, 0 ms sends no
            // time_since_install value.
            Long duration = (SystemClock.elapsedRealtime() - entry.startElapsedMs) > 0
                    ? (SystemClock.elapsedRealtime() - entry.startElapsedMs) : null;

            EventTracker observabilityManager = EventTracker.getInstance();
            String ridLocal = entry.adContext != null ? entry.adContext.requestId : null;
            String tidLocal = entry.adContext != null ? entry.adContext.trackId : null;

            // Tracking errors are logged. The outer Throwable catch lets the event post and the
            // receiver cleanup below still run.
            if (observabilityManager.enabled) {
                try {
                    observabilityManager.track("ef172820",
                            new TrackParamsBuilder().put(ridLocal, "request_id").put(tidLocal, "track_id")
                                    .put(entry.packageName, "package_name").put(duration, "time_since_install")
                                    .putAll((Map) null).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking app_first_launch", e);
                }
            }
        } catch (Throwable ignored) {
        }

        EventBus.Hub.post(new PackageEvent(packageName));

        // Looks for any unclaimed entry still inside the TTL. Expired entries count as gone here
        // but are not removed.
        boolean hasPending = false;
        for (InstallEntry e : pendingEntries.values()) {
            if (e.consumed.get()) continue;
            long elapsed = System.currentTimeMillis() - e.startTimeMs;
            if (elapsed <= ttlMillis) {
                hasPending = true;
                break;
            }
        }
        if (!hasPending) {
            // 无待验证条目时注销安装广播接收器
            DeepLinkTracker tracker = DeepLinkTracker.getInstance();
            Context appContext = AppContextHolder.context;
            // The compareAndSet from true to false lets only one caller tear down. It cancels the
            // pending check, then unregisters the receiver. If unregistering throws, the error is
            // logged and the flag stays false.
            if (appContext != null && tracker.receiverRegistered.compareAndSet(true, false)) {
                Runnable pendingCheckTask = tracker.pendingCheckTask;
                if (pendingCheckTask != null) {
                    tracker.handler.removeCallbacks(pendingCheckTask);
                    tracker.pendingCheckTask = null;
                }
                try {
                    DeepLinkTracker.PackageInstallReceiver receiver = tracker.packageInstallReceiver;
                    if (receiver != null) {
                        appContext.unregisterReceiver(receiver);
                        tracker.packageInstallReceiver = null;
                    }
                } catch (Exception e) {
                    TapADLogger.e("LifecycleEnvTracker: Error unregistering package install receiver", e);
                }
            }
        }
    }

    /**
     * Snapshot rebuilt from preferences after a restart. installTimeMillis is wall-clock time, and
     * pageSource holds the stored ts value.
     */
    public static final class PendingInstall {
        public final String packageName;
        /**
         * Taken from the stored context when present, otherwise from a top-level rid key.
         */
        @Nullable
        public final String requestId;
        @Nullable
        public final String trackId;
        @Nullable
        public final AdFormat adType;
        public final long installTimeMillis;
        @Nullable
        public final String pageSource;
        /**
         * Null when the snapshot had no ctx object. Reporting then falls back to requestId and
         * trackId.
         */
        @Nullable
        public final AdContext adContext;

        public PendingInstall(String packageName,
                       String requestId,
                       String trackId,
                       AdFormat adType,
                       long installTimeMillis,
                       String pageSource,
                       @Nullable AdContext adContext) {
            this.packageName = packageName;
            this.requestId = requestId;
            this.trackId = trackId;
            this.adType = adType;
            this.installTimeMillis = installTimeMillis;
            this.pageSource = pageSource;
            this.adContext = adContext;
        }
    }

    /**
     * In-memory record of one tracked install, created by trackPendingInstall and claimed at most
     * once.
     */
    public static final class InstallEntry {
        /**
         * Starts false. It is set by onPackageLaunched when it claims the entry, or by
         * trackPendingInstall when a newer entry supersedes this one. InstallPollTask stops once
         * it is set.
         */
        public final AtomicBoolean consumed = new AtomicBoolean(false);
        @NonNull
        public final String packageName;
        @Nullable
        public final AdContext adContext;
        @Nullable
        public final AdFormat adType;
        /**
         * Wall-clock creation time, used only for TTL checks. Durations use startElapsedMs
         * instead.
         */
        public final long startTimeMs;
        /**
         * Elapsed realtime taken in the constructor, so it is always the moment of creation, not
         * the startTimeMs argument.
         */
        public final long startElapsedMs;
        public final long fileSizeBytes;
        @NonNull
        public final String pageSource;
        public final boolean reportEnabled;

        public InstallEntry(@NonNull String packageName,
                     @Nullable AdContext adContext,
                     @Nullable AdFormat adType,
                     long startTimeMs,
                     long fileSizeBytes,
                     boolean reportEnabled) {
            this.packageName = packageName;
            this.adContext = adContext;
            this.adType = adType;
            this.startTimeMs = startTimeMs;
            this.fileSizeBytes = fileSizeBytes;
            this.pageSource = "video_page"; // 页面来源固定为视频页面
            this.reportEnabled = reportEnabled;
            this.startElapsedMs = SystemClock.elapsedRealtime();
        }
    }


    /**
     * Runs the persisted check on the background executor so the caller's thread never does
     * preference I/O. Exceptions are logged.
     */
    public static void checkOnInit(@NonNull final Context ctx) {
        app.util.BackgroundExecutor.executor.execute(() -> {
            try {
                checkPersistedInstall(ctx);
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("InstallTracker: checkOnInit failed: "));
            }
        });
    }

    /**
     * Handles a snapshot left by an earlier process. An expired snapshot is deleted. If the
     * package is installed, the snapshot is deleted and reported. If it is fresh but not yet
     * installed, it stays for a later start. pendingEntries is not consulted.
     */
    public static void checkPersistedInstall(Context ctx) {
        PendingInstall pendingFromPersisted = loadPersisted();
        if (pendingFromPersisted == null) {
            return;
        }
        // A missing st loads as 0, which makes the elapsed time huge, so such a snapshot is
        // treated as expired and removed.
        long timeElapsed = System.currentTimeMillis() - pendingFromPersisted.installTimeMillis;
        if (timeElapsed > ttlMillis) {
            if (AppContextHolder.context != null) {
                SharedPreferences prefs = AppContextHolder.context.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE);
                prefs.edit().remove("pending_install_info").apply();
            }
            return;
        }

        if (PackageUtils.isAppInstalled(ctx, pendingFromPersisted.packageName)) {
            try {
                if (AppContextHolder.context != null) {
                    SharedPreferences prefs = AppContextHolder.context.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE);
                    prefs.edit().remove("pending_install_info").apply();
                }

                if (pendingFromPersisted.adContext != null) {
                    List<String> callbackUrls = pendingFromPersisted.adContext.monitorUrls;
                    if (callbackUrls != null && !callbackUrls.isEmpty()) {
                        MonitorReporter.report(callbackUrls, (HashMap) null, pendingFromPersisted.adContext.dynamicHeaders);
                    }
                }

                // Wall-clock difference from the stored start, because the elapsed-realtime start
                // is not persisted.
                long timeSpent = System.currentTimeMillis() - pendingFromPersisted.installTimeMillis;

                if (pendingFromPersisted.adContext != null && pendingFromPersisted.adContext.requestId != null) {
                    // reportEnabled is always false on this path, since the original flag is not
                    // stored.
                    AdTrackReporter.report(
                            timeSpent,
                            pendingFromPersisted.adType != null ? pendingFromPersisted.adType : AdFormat.InterstitialAd,
                            pendingFromPersisted.adContext,
                            pendingFromPersisted.packageName,
                            "restart_detection",
                            pendingFromPersisted.pageSource,
                            false
                    );
                } else {
                    boolean hasId = pendingFromPersisted.requestId != null || pendingFromPersisted.trackId != null;
                    if (hasId) {
                        AdTrackReporter.report(
                                pendingFromPersisted.requestId,
                                pendingFromPersisted.trackId,
                                pendingFromPersisted.packageName,
                                timeSpent,
                                "restart_detection",
                                pendingFromPersisted.pageSource
                        );
                    }
                }

                // Null when the wall clock reads earlier than the stored start.
                Long verifyDuration = timeSpent > 0 ? timeSpent : null;

                EventTracker observabilityManager = EventTracker.getInstance();
                if (observabilityManager.enabled) {
                    try {
                        observabilityManager.track("ef172820",
                                new TrackParamsBuilder().put(pendingFromPersisted.requestId, "request_id")
                                        .put(pendingFromPersisted.trackId, "track_id")
                                        .put(pendingFromPersisted.packageName, "package_name")
                                        .put(verifyDuration, "time_since_install").putAll((Map) null).build());
                    } catch (Exception e) {
                        TapADLogger.e("ObservabilityManager: Error tracking app_first_launch", e);
                    }
                }
            } catch (Exception e) {
                TapADLogger.e("InstallTracker: reportRestartDetectionSuccess failed: " + e.getMessage());
            } finally {
                // The event is posted even if a report threw, but only when the package was found
                // installed.
                EventBus.Hub.post(new PackageEvent(pendingFromPersisted.packageName));
            }
        }
    }

    /**
     * Rebuilds the snapshot. It returns null when there is no context, no stored or an empty
     * value, an unparsable ctx, no package name, or any exception (which is logged). ts defaults
     * to "unknown".
     */
    @Nullable
    private static PendingInstall loadPersisted() {
        if (AppContextHolder.context == null) return null;
        try {
            SharedPreferences prefs = AppContextHolder.context.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE);
            String json = prefs.getString("pending_install_info", null);
            if (json == null || json.isEmpty()) return null;
            JSONObject obj = new JSONObject(json);

            long startTime = obj.optLong("st", 0);
            String pageSource = obj.optString("ts", "unknown");

            JSONObject ctxJson = obj.optJSONObject("ctx");
            // When ctx is present but fromJson returns null, the method returns null rather than
            // falling back to the top-level keys.
            if (ctxJson != null) {
                AdContext ctx = AdContext.fromJson(ctxJson);
                if (ctx != null) {
                    return new PendingInstall(
                            ctx.packageName,
                            ctx.requestId,
                            ctx.trackId,
                            ctx.adType,
                            startTime,
                            pageSource,
                            ctx
                    );
                }
                return null;
            } else {
                String packageName = obj.optString("pkg", null);
                if (packageName == null || packageName.isEmpty()) return null;

                String reqId = obj.optString("rid", null);
                String trkId = obj.optString("tid", null);
                String adt = obj.optString("adt", null);
                AdFormat fmt = null;
                // An unrecognised adt name leaves fmt null instead of failing the load.
                if (adt != null) {
                    try {
                        fmt = AdFormat.valueOf(adt);
                    } catch (IllegalArgumentException ignore) {
                    }
                }

                return new PendingInstall(
                        packageName,
                        reqId,
                        trkId,
                        fmt,
                        startTime,
                        pageSource,
                        null
                );
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("InstallTracker: loadPersisted failed: "));
            return null;
        }
    }

    /**
     * Polls once per run for whether the entry's package is installed, reposting itself on the
     * handler until done. It stops when the entry is consumed, the context is missing, the package
     * is found (handing off to onPackageLaunched), or maxAttempts runs have failed. It is an inner
     * class because it calls the tracker's onPackageLaunched.
     */
    public final class InstallPollTask implements Runnable {
        public int attempts = 0;
        public final Handler handler;
        public final String packageName;
        public final InstallEntry entry;
        public final int maxAttempts;
        public final long intervalMs;

        public InstallPollTask(Handler handler,
                        String packageName,
                        InstallEntry entry,
                        int maxAttempts,
                        long intervalMs) {
            this.handler = handler;
            this.packageName = packageName;
            this.entry = entry;
            this.maxAttempts = maxAttempts;
            this.intervalMs = intervalMs;
        }

        @Override
        public void run() {
            // A superseded or already-reported entry ends polling here. This matters because
            // onPackageLaunched looks entries up by package name, not by this entry.
            if (entry.consumed.get()) {
                return;
            }
            Context ctx = AppContextHolder.context;
            // Returning without reposting ends polling for good.
            if (ctx == null) {
                return;
            }

            // Counted before the check, so maxAttempts 3 means three checks and at most two
            // reposts.
            attempts++;
            boolean installed = PackageUtils.isAppInstalled(ctx, packageName);
            if (installed) {
                InstallTracker.this.onPackageLaunched(packageName);
                return;
            }

            if (attempts >= maxAttempts) {
                // Estimated from the count rather than measured. For example, 3 attempts at 2000
                // ms gives 6000 ms.
                long verifyDuration = intervalMs * attempts;

                String installMethod = "intent";
                String triggerSource = entry.pageSource;
                long fileSize = entry.fileSizeBytes;

                HashMap<String, Object> extras = new HashMap<>();
                extras.put("poll_attempts", attempts);
                extras.put("poll_interval_ms", intervalMs);
                extras.put("file_size", fileSize);
                extras.put("trigger_source", triggerSource);
                EventTracker observabilityManager = EventTracker.getInstance();
                String ridLocal = entry.adContext != null ? entry.adContext.requestId : null;
                String tidLocal = entry.adContext != null ? entry.adContext.trackId : null;
                AdFormat adTypeLocal = entry.adType;
                if (observabilityManager.enabled) {
                    try {
                        observabilityManager.track("709f475f",
                                new TrackParamsBuilder().requestId(ridLocal).trackId(tidLocal).adType(adTypeLocal)
                                        .put(packageName, "package_name")
                                        .put(verifyDuration, "verify_duration_ms")
                                        .put(installMethod, "install_method").putAll(extras).build());
                    } catch (Exception e) {
                        TapADLogger.e("ObservabilityManager: Error tracking install_uncertain", e);
                    }
                }
                return;
            }

            // Reposts the same instance, so the attempts count carries over between runs.
            handler.postDelayed(this, intervalMs);
        }
    }
}
