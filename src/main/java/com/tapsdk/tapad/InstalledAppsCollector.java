/*
 * Collects the names of installed non-system packages and caches them.
 * collectInstalledPackagesAsync runs collectInstalledPackages on a background executor. That
 * method reads the remote switch and sets a preliminary hasThirdPartyApps value. On refresh only,
 * it then scans under the instance lock, filters out system apps and replaces installedPackages.
 * Atomics and volatiles carry this state between threads, and InstanceHolder provides a single
 * shared instance.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 采集设备上已安装的第三方应用包名的工具类。
 * <p>
 * 通过单例持有，支持通过远程开关控制是否采集。
 * </p>
 */
public final class InstalledAppsCollector {
    /**
     * Returned on every skipped or empty result, so callers receive this same instance.
     */
    public static final ArrayList emptyList = new ArrayList();

    /**
     * Set inside the synchronized block before a scan and cleared in finally; while true, callers
     * get the cached list.
     */
    public final AtomicBoolean collecting = new AtomicBoolean(false);
    /**
     * Scanning proceeds only when this is nonzero, but the preliminary hasThirdPartyApps value
     * requires exactly 1.
     */
    public volatile int collectionSwitch = 0;
    /**
     * A scan replaces this list with a new object rather than editing it, so a reader holding the
     * earlier list keeps that snapshot.
     */
    public volatile CopyOnWriteArrayList<String> installedPackages = new CopyOnWriteArrayList<>();
    public final AtomicBoolean hasThirdPartyApps = new AtomicBoolean(false);
    public final AtomicBoolean forceRefresh = new AtomicBoolean(false);
    /**
     * While false, every refresh scans; once a scan finds third-party apps it becomes true, and
     * later refreshes rescan only after 300000 ms since lastScanTime.
     */
    public final AtomicBoolean throttled = new AtomicBoolean(false);
    /**
     * A value of -1 means no scan has completed, which forces a scan.
     */
    public volatile long lastScanTime = -1L;

    /**
     * 添加包名到列表
     *
     * @param packageName 包名
     */
    public final synchronized void addPackage(String packageName) {
        // This method shares the instance lock with the scan. Null or blank names are ignored, and
        // duplicates are skipped.
        if (installedPackages == null) {
            installedPackages = new CopyOnWriteArrayList<>();
        }
        if (packageName == null || packageName.trim().isEmpty()) {
            return;
        }
        if (!installedPackages.contains(packageName)) {
            installedPackages.add(packageName);
        }
    }

    /**
     * 内部真实采集方法：扫描设备安装包，返回第三方应用包名列表
     *
     * @param isRefresh 是否为强制刷新；若为 false 则直接返回空列表
     * @return 第三方应用包名列表，若未启用采集或不刷新则为空列表
     */
    private List collectInstalledPackages(final boolean isRefresh) {
        try {
            // If the lookup throws, the previous switch value stays in effect.
            collectionSwitch = RemoteConfig.getValue("device_info_collection_switch", Integer.class, 0);
        } catch (Throwable ignored) {
        }

        forceRefresh.set(isRefresh);
        try {
            final Context ctx = AppContextHolder.context;
            if (ctx != null) {
                PackageManager pm = ctx.getPackageManager();
                String packageName = ctx.getPackageName();
                int queryAllPermission = pm.checkPermission("android.permission.QUERY_ALL_PACKAGES", packageName);
                // On Q and below only the switch matters. Above Q the permission must also be
                // granted: switch 1 on API 30 without QUERY_ALL_PACKAGES gives false. A later scan
                // may overwrite this.
                hasThirdPartyApps.set(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ?
                        (collectionSwitch == 1) :
                        ((queryAllPermission == PackageManager.PERMISSION_GRANTED) && collectionSwitch == 1));
            }
        } catch (final Exception ex) {
            hasThirdPartyApps.set(false);
        }
        // Non-refresh calls stop after updating the flags and never scan.
        if (!isRefresh) {
            return emptyList;
        }

        synchronized (this) {
            if (collectionSwitch == 0) {
                return emptyList;
            }

            if (collecting.get()) {
                return installedPackages != null ? installedPackages : emptyList;
            }
            collecting.set(true);

            try {
                final long throttleInterval = throttled.get() ? 300000L : 5000L;
                boolean foundThirdPartyApps;
                // When throttled, a scan runs only if none has completed yet or the interval has
                // passed.
                if (!throttled.get() || lastScanTime == -1L || System.currentTimeMillis() - lastScanTime >= throttleInterval) {
                    final Context ctx = AppContextHolder.context;
                    List<PackageInfo> packages = null;
                    if (ctx != null) {
                        try {
                            // 5 = GET_ACTIVITIES | GET_SERVICES
                            packages = ctx.getPackageManager().getInstalledPackages(5);
                        } catch (final Throwable t) {
                            packages = null;
                        }
                    }

                    // A null or empty query result clears the flag and returns emptyList, leaving
                    // installedPackages and lastScanTime unchanged.
                    if (packages != null && !packages.isEmpty()) {
                        HashSet set = new HashSet();

                        // 只保留非系统应用
                        for (PackageInfo packageInfo : packages) {
                            if (packageInfo != null && packageInfo.applicationInfo != null &&
                                    (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                set.add(packageInfo.packageName);
                            }
                        }

                        String currentPackageName;
                        if (!set.isEmpty()) {
                            currentPackageName = (AppContextHolder.context == null) ? null : AppContextHolder.context.getPackageName();
                            // A lone non-system package equal to the host app counts as no
                            // third-party apps: {host} gives false, {host, other} gives true. With
                            // no host name known, a single package counts.
                            if (set.size() == 1 && currentPackageName != null) {
                                String singlePackageName = (String) set.iterator().next();
                                foundThirdPartyApps = !currentPackageName.equals(singlePackageName);
                            } else {
                                foundThirdPartyApps = true;
                            }

                            this.hasThirdPartyApps.set(foundThirdPartyApps);
                            if (this.hasThirdPartyApps.get()) {
                                // Only a result with third-party apps is cached and turns on
                                // throttling; otherwise the cache is emptied.
                                installedPackages = new CopyOnWriteArrayList<>(set);
                                throttled.set(true);
                            } else {
                                installedPackages = new CopyOnWriteArrayList<>();
                            }
                        } else {
                            this.hasThirdPartyApps.set(false);
                            installedPackages = new CopyOnWriteArrayList<>();
                        }

                        lastScanTime = System.currentTimeMillis();
                        return installedPackages != null ? installedPackages : emptyList;
                    } else {
                        this.hasThirdPartyApps.set(false);
                        return emptyList;
                    }
                } else {
                    return installedPackages != null ? installedPackages : emptyList;
                }
            } catch (final Exception ex) {
                this.hasThirdPartyApps.set(false);
                return emptyList;
            } finally {
                // Runs on every exit from the try, including the early returns, so the flag cannot
                // stay set.
                collecting.set(false);
            }
        }
    }

    /**
     * 异步触发采集，结果通过回调返回
     *
     * @param forceRefresh 是否强制刷新
     * @param callback     回调
     */
    public final void collectInstalledPackagesAsync(final boolean forceRefresh, final TaskCallback callback) {
        // The callback receives the result through AsyncTasks.CallableTask.
        Callable callable = () -> collectInstalledPackages(forceRefresh);
        new AsyncTasks.CallableTask(callable).execute(AsyncTasks.backgroundExecutor, callback);
    }

    public static final class InstanceHolder {
        /**
         * The holder idiom creates the instance when InstanceHolder is first initialized.
         */
        public static final InstalledAppsCollector instance = new InstalledAppsCollector();
    }
}
