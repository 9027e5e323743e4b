/*
 * Links download tasks run by AdDownloadManager to a list of DownloadView objects. Download
 * callbacks, event-bus messages and explicit AdEvent commands all end in notifyViews. State is
 * keyed by packageName, which is the TaskKeys key of the current ad; install checks use the ad's
 * raw app package name instead. setAdInfo is the single place that switches the current ad, and it
 * also re-checks whether the app is installed. The Context and the bus subscribers are held
 * weakly, and a ResetAction event cancels both subscriptions and clears all references.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * DownloadPresenter
 * <p>
 * - 管理广告 APP 的下载 / 安装状态，并把状态分发给绑定的 DownloadView
 */
public final class DownloadPresenter {

    // =========================================================
    // 基础依赖
    // =========================================================

    /**
     * UI Context（弱引用，用于安装 APK /检查 包名）
     */
    public WeakReference<Context> contextRef;

    /**
     * 下载管理器（仅负责下载）
     */
    public final AdDownloadManager downloadManager;

    /**
     * 事件订阅
     * - MapEvent（携带 ad_info 的广告信息更新）
     * - PackageEvent（应用安装广播）
     */
    public EventBus.Subscription adInfoSubscription;
    /**
     * Cancelled and set to null, together with adInfoSubscription, when a ResetAction arrives.
     */
    public EventBus.Subscription packageSubscription;

    // =========================================================
    // View 管理（非强绑定）
    // =========================================================

    /**
     * 所有绑定的 DownloadView
     */
    public final ArrayList<DownloadView> views = new ArrayList<>();

    // =========================================================
    // Ad / 状态缓存
    // =========================================================

    // 当前广告 Ad 信息
    public AdInfo currentAdInfo;

    // 当前下载任务的标识
    @Nullable
    public String packageName;


    /**
     * 用户已安装广告 APP
     * - 缓存包管理器的查询结果
     * - 收到匹配的安装广播后置为 true
     */
    public boolean installed = false;


    /**
     * 最近设置的广告包名，用于匹配安装广播
     */
    @Nullable
    public String lastPackageName;


    /**
     * 下载来源的广告类型
     */
    public AdFormat downloadSource;

    /**
     * The constructor overwrites this default, so passing a null adFormat leaves adType null.
     */
    public AdFormat adType = AdFormat.InterstitialAd;


    /**
     * ViewAction 函数式接口
     */
    @FunctionalInterface
    public interface ViewAction {
        /**
         * Lets notifyViews take method references such as DownloadView::onIdle.
         */
        void accept(DownloadView view);
    }

    /**
     * 下载 View 抽象接口
     * - 不关心 Button / TextView / View 类型
     * - 只描述“状态动作”
     */
    public interface DownloadView {

        /**
         * 初始 / 空闲状态
         */
        default void onIdle() {
        }


        /**
         * 下载进度更新
         */
        void onProgress(int progress);


        /**
         * Sent when the download state has ordinal 4.
         */
        void onFailed();

        /**
         * 应用已安装
         */
        void onPackageChanged();

        /**
         * Sent for state ordinal 6; it does nothing unless a view overrides it.
         */
        default void onOpened() {
        }

        /**
         * Sent when the download state has ordinal 2.
         */
        void onInstallSuccess();

        /**
         * Sent when the download state has ordinal 5.
         */
        void onDownloadFailed();

    }

    // =========================================================
    // 构造函数
    // =========================================================

    public DownloadPresenter(Context context,
                             DownloadView initialView,
                             @Nullable AdInfo adInfo, @Nullable AdFormat adFormat) {

        // 1️⃣ 初始化 Context 弱引用（避免内存泄漏）
        this.contextRef = new WeakReference<>(context);
        // The download manager receives the strong Context, while the presenter itself keeps only
        // the weak one.
        this.downloadManager = new AdDownloadManager(context);

        // 2️⃣ 绑定初始 View
        this.views.add(initialView);
        // The callback and subscriptions are wired before setAdInfo runs. Otherwise the first
        // state changes for this ad could arrive with no listener attached.
        adType = adFormat;
        // 3️⃣ 绑定下载回调
        setupDownloadCallback();

        // 4️⃣ 绑定事件订阅
        bindAdInfoSubscription();
        bindPackageSubscription();

        // 5️⃣ Ad 初始同步 + installed 预判
        if (adInfo != null) {
            setAdInfo(adInfo);
            // notifyInstallable calls setAdInfo again, so the install check can run twice when the
            // presenter is built.
            notifyInstallable(adInfo);
        }
    }

    /**
     * Notifies only InstallAwareView instances, and only when PackageUtils finds the app. It
     * returns quietly when there is no package name or the context has been collected.
     */
    public void notifyInstallable(@NonNull AdInfo info) {
        // 同步 AdInfo
        setAdInfo(info);

        // 基本条件检查
        if (info.appInfo == null || info.appInfo.packageName == null) {
            return;
        }

        // contextRef becomes null after a ResetAction, so this guard covers both a reset presenter
        // and a collected Context.
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            return;
        }

        if (PackageUtils.isAppInstalled(context, info)) {
            // 回调具体 View 自行决定渲染
            for (DownloadView view : views) {
                if (view instanceof InstallAwareView) {
                    ((InstallAwareView) view).onInstalled();
                }
            }
        }
    }

    public void bindPackageSubscription() {
        PackageEventSubscriber subscriber = new PackageEventSubscriber(this);
        // Registers for app-install broadcasts, which are handled in onPackageEvent.
        packageSubscription = EventBus.Hub.subscribe(PackageEvent.class, subscriber);
        // The subscriber holds both the presenter and its own subscription weakly, so it can
        // cancel itself once the presenter is gone. subscriptionRef is only set after subscribe
        // returns.
        subscriber.subscriptionRef = new WeakReference(packageSubscription);
    }

    /**
     * Registers for MapEvent messages that carry a replacement ad under the key ad_info. The
     * subscriber's reference to its own subscription is filled in only after subscribe returns.
     */
    public void bindAdInfoSubscription() {
        AdInfoEventSubscriber subscriber = new AdInfoEventSubscriber(this);
        adInfoSubscription = EventBus.Hub.subscribe(MapEvent.class, subscriber);
        subscriber.subscriptionRef = new WeakReference(adInfoSubscription);
    }


    // =========================================================
    // 外部查询接口（View 初始化 / 状态校准）
    // =========================================================

    /**
     * 当前是否已安装
     */
    public boolean isAppInstalled() {
        // A true cached value is returned without a new query; a false one is always re-checked.
        if (installed) {
            return true;
        }

        final AdInfo ad = this.currentAdInfo;
        final Context context = contextRef != null ? contextRef.get() : null;
        // This uses the raw appInfo package name. The packageName field comes from TaskKeys.keyOf
        // and keys the download tasks.
        final String packageName = getPackageName(ad);
        final boolean installedState = (context != null && packageName != null &&
                PackageUtils.isAppInstalled(context, packageName));
        // The result is cached either way. With no Context or no package name, installed becomes
        // false.
        installed = installedState;
        return installed;
    }

    /**
     * 当前下载进度
     */
    public int getDownloadProgress() {
        // With no current task key, progress is reported as 0.
        if (packageName == null) {
            return 0;
        }
        // A missing task also reports 0 progress.
        DownloadTaskRecord task = (DownloadTaskRecord) downloadManager.activeTasks.get(packageName);
        return task != null ? task.progress : 0;
    }

    /**
     * 下载状态
     */
    public int getDownloadStatus() {
        // Status 1 means no task key is set, or the state falls outside the mapped range.
        if (packageName == null) {
            return 1;
        }
        DownloadTaskRecord task = (DownloadTaskRecord) downloadManager.activeTasks.get(packageName);
        // A task that does not exist is treated as IDLE.
        AdDownloadManager.DownloadState state = (task != null ? task.state : AdDownloadManager.DownloadState.IDLE);
        int status;
        // Maps by enum ordinal, so ordinals 2 to 5 pass through unchanged and every other value
        // becomes 1. Reordering DownloadState constants changes both this result and the view
        // callbacks below.
        switch (state.ordinal()) {
            case 2:
                status = 2;
                break;
            case 3:
                status = 3;
                break;
            case 4:
                status = 4;
                break;
            case 5:
                status = 5;
                break;
            default:
                status = 1;
                break;
        }
        return status;
    }

    // =========================================================
    // 下载进度 / 状态回调
    // =========================================================

    /**
     * 设置下载回调
     * - 只负责转发状态
     * - 不做 UI 逻辑
     */
    public void setupDownloadCallback() {

        // Replaces any listener already on the manager. All callbacks are routed back into this
        // presenter.
        downloadManager.listener =
                new AdDownloadManager.DownloadListener() {

                    @Override
                    public void onStatusChanged(@NonNull String pkg, @NonNull AdDownloadManager.DownloadState state) {
                        DownloadPresenter.this.onStatusChanged(pkg, state);
                    }

                    @Override
                    public void onProgressChanged(@NonNull String pkg, int progress) {
                        DownloadPresenter.this.updateProgress(progress, pkg);
                    }

                };
    }

    /**
     * 下载进度更新
     * - 仅当前 packageName 匹配才通知 View
     */
    public void updateProgress(int progress, @NonNull String pkg) {
        // pkg is compared with the task key stored in packageName. Callbacks for any other task
        // are dropped, so views only see the current ad's download.
        if (!pkg.equals(packageName)) {
            return;
        }

        notifyViews(view -> view.onProgress(progress));
    }

    /**
     * 状态变更回调
     * - 不直接操作 UI
     * - 转交由 View 决定
     */
    public void onStatusChanged(@NonNull String pkg,
                                @NonNull AdDownloadManager.DownloadState state) {

        if (!pkg.equals(packageName)) {
            return;
        }

        ViewAction action;

        // States with ordinal 0, 1 or above 6 produce no view callback.
        switch (state.ordinal()) {

            case 2:
                action = DownloadView::onInstallSuccess;
                break;

            case 3:
                action = DownloadView::onIdle;
                break;

            case 4:
                action = DownloadView::onFailed;
                break;

            case 5:
                action = DownloadView::onDownloadFailed;
                break;

            case 6:
                action = DownloadView::onOpened;
                break;

            default:
                return;
        }

        notifyViews(action);
    }

    // =========================================================
    // 事件总入口（统一调度）
    // =========================================================
    public void onEvent(AdEvent event) {
        // The single dispatch point for AdEvent commands; event types that do not match any branch
        // are ignored.
        if (event instanceof AdDownloadStartEvent) {
            AdDownloadStartEvent cmd = (AdDownloadStartEvent) event;
            startDownload(cmd);
        } else if (event instanceof ResetAction) {
            // After a reset the presenter has no views, no ad and no Context. Later lookups
            // therefore return null or 0 until setAdInfo is called again.
            if (adInfoSubscription != null && !adInfoSubscription.cancelled) {
                adInfoSubscription.cancel();
            }
            adInfoSubscription = null;
            if (packageSubscription != null && !packageSubscription.cancelled) {
                packageSubscription.cancel();
            }
            packageSubscription = null;
            views.clear();
            currentAdInfo = null;
            packageName = null;
            contextRef = null;
            downloadSource = null;
            lastPackageName = null;
        } else if (event instanceof AdInstallEvent) {
            // Installation is posted to the main thread, where the Activity lookup and install
            // run.
            MainThreadExecutor.post(() -> {
                installDownloadedApk(event);
            });
        } else if (event instanceof AdRestartEvent) {
            // A restart cancels the current ad's task first and then starts the given ad through
            // the normal start path.
            AdRestartEvent cmd = (AdRestartEvent) event;
            AdInfo adInfo = cmd.adInfo;
            if (currentAdInfo != null) {
                downloadManager.cancel(currentAdInfo);
            }
            startDownload(new AdDownloadStartEvent(adInfo));
        } else if (event instanceof AdCancelEvent) {
            // Cancel, pause and resume all act on the current ad and do nothing when there is
            // none.
            if (currentAdInfo != null) {
                downloadManager.cancel(currentAdInfo);
            }
        } else if (event instanceof AdPauseEvent) {
            if (currentAdInfo != null) {
                downloadManager.pause(currentAdInfo);
            }
        } else if (event instanceof AdResumeEvent) {
            if (currentAdInfo != null) {
                downloadManager.resume(currentAdInfo);
            }
        }
    }

    public void onPackageEvent(PackageEvent event) {
        // A null, empty or missing package name in the event is ignored.
        boolean hasPackageName = event != null && event.packageName != null && event.packageName.length() != 0;
        if (!hasPackageName) {
            return;
        }
        String eventPackageName = event.packageName;
        // The broadcast matches either the current ad's raw package or lastPackageName. Example:
        // with current package a.b, a broadcast for a.b matches; a broadcast for c.d matches only
        // if lastPackageName is c.d.
        final boolean isSamePackage = eventPackageName.equals(getPackageName(currentAdInfo));
        final boolean isUpgradeSamePackage = eventPackageName.equals(lastPackageName);
        if (!isSamePackage && !isUpgradeSamePackage) {
            return;
        }
        installed = true;
        // lastPackageName is cleared once it matches, so the same package can match again only
        // through the current ad.
        lastPackageName = null;
        notifyViews(DownloadView::onPackageChanged);
    }

    // =========================================================
    // View 通知 Util
    // =========================================================
    public void notifyViews(@NonNull ViewAction action) {

        // Null entries are skipped. An exception from one view is logged and does not stop the
        // rest of the views from being notified.
        for (DownloadView view : views) {
            if (view != null) {
                try {
                    action.accept(view);
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("DownloadPresenter: Error notifying view: "));
                }
            }
        }
    }

    // =========================================================
    // 下载触发入口
    // =========================================================
    public void startDownload(AdDownloadStartEvent event) {
        // A null ad or a missing appInfo stops here, before any state changes.
        AdInfo adInfo = event.adInfo;
        if ((adInfo == null || adInfo.appInfo == null)) {
            TapADLogger.e("DownloadPresenter: Invalid AdInfo for download");
            return;
        }
        setAdInfo(adInfo);
        // The first source recorded wins. Later starts keep it, and adType is used only while no
        // source has been set.
        downloadSource = downloadSource == null ? adType : downloadSource;

        // 已安装则不再下载
        if (installed) {
            // An installed app gets onPackageChanged instead of a new download; no start report is
            // sent.
            notifyViews(DownloadView::onPackageChanged);
            return;
        }
        // 去下载，告诉组件开始下载进度条
        for (DownloadView view : views) {
            if (view instanceof DownloadStartAwareView) {
                ((DownloadStartAwareView) view).onDownloadStarted();
            }
        }
        // The download-start monitor report is sent before the manager is asked to start, with no
        // extra params.
        MonitorReporter.Holder.INSTANCE.sendWithHeader(
                adInfo.downloadStartMonitorUrls, null, adInfo.getDownloadStartMonitorHeaderListWrapper()
        );
        downloadManager.start(adInfo, downloadSource);
    }

    // ===== 静态工具方法 =====
    @Nullable
    public static String getPackageName(@Nullable AdInfo adInfo) {
        // Returns null for a missing ad, a missing appInfo, a null package or an empty package, so
        // callers only need one null check.
        if (adInfo != null && adInfo.appInfo != null && adInfo.appInfo.packageName != null && adInfo.appInfo.packageName.length() != 0) {
            return adInfo.appInfo.packageName;
        }
        return null;
    }

    public void setAdInfo(@Nullable AdInfo adInfo) {

        // The previous package is read before currentAdInfo is replaced, so it can be compared
        // with the new one.
        String previousPackage = getPackageName(currentAdInfo);
        String newPackage = getPackageName(adInfo);

        this.currentAdInfo = adInfo;
        // packageName holds the TaskKeys key, which is what the download callbacks are matched
        // against. lastPackageName holds the raw app package.
        this.packageName = (adInfo != null) ? TaskKeys.keyOf(adInfo) : null;
        this.lastPackageName = newPackage;

        boolean samePackage =
                newPackage != null && newPackage.equals(previousPackage);

        // installed is carried over only when the package is unchanged and was already marked
        // installed. For example, switching from a.b (installed) to another a.b ad skips the
        // query, while switching to c.d queries again.
        boolean fromInstalled =
                samePackage &&
                        this.installed;

        if (!fromInstalled) {
            Context context = contextRef != null ? contextRef.get() : null;
            final String pkg = getPackageName(adInfo);
            // With no Context or no package, installed becomes false.
            final boolean installedFlag = context != null && pkg != null && PackageUtils.isAppInstalled(context, pkg);
            installed = installedFlag;
        }
    }

    // 安装已下载的 APK
    private void installDownloadedApk(AdEvent event) {
        AdInfo adInfo = ((AdInstallEvent) event).adInfo;
        // The tracking event is recorded before the Activity and file checks, so it is sent even
        // when the install stops early.
        EventTracker.getInstance().track("uninstalled_ad_info", 2);
        // The install needs an Activity found from the stored Context; without one it returns
        // quietly.
        Activity activity = ActivityChecker.findActivity(contextRef != null ? contextRef.get() : null);
        if (activity == null) {
            return;
        }
        // If the located APK file does not exist, the method returns without changing the current
        // ad.
        File apkFile = FileLocator.locate(activity, adInfo);
        if (!apkFile.exists()) {
            return;
        }
        // The installed ad becomes the current ad before the installer runs. Any later install
        // broadcast can then match it.
        setAdInfo(adInfo);
        // The installer uses the recorded download source, falling back to adType when none is
        // set.
        ApkInstaller installer = new ApkInstaller(activity, apkFile, adInfo, downloadSource != null ? downloadSource : adType);
        installer.install();

    }

    /**
     * Detaches a view so it gets no further callbacks; the initial view is added in the
     * constructor.
     */
    public void removeView(DownloadView view) {
        views.remove(view);
    }

    /**
     * Carries the ad used for a restart; onEvent cancels the current task first.
     */
    public static final class AdRestartEvent extends AdEvent {
        public final AdInfo adInfo;

        public AdRestartEvent(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    public static final class AdCancelEvent extends AdEvent {
    }

    public static final class AdPauseEvent extends AdEvent {
    }

    public static final class AdResumeEvent extends AdEvent {
    }

    /**
     * Carries the ad whose downloaded APK onEvent installs on the main thread.
     */
    public static final class AdInstallEvent extends AdEvent {
        public final AdInfo adInfo;

        public AdInstallEvent(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }


    /**
     * Carries the ad to download; startDownload ignores a null ad or a null appInfo.
     */
    public static final class AdDownloadStartEvent extends AdEvent {
        public final AdInfo adInfo;

        public AdDownloadStartEvent(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }


    public static final class PackageEventSubscriber implements EventBus.Listener {

        public final WeakReference<DownloadPresenter> presenterRef;
        public WeakReference<EventBus.Cancellable> subscriptionRef;

        public PackageEventSubscriber(DownloadPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        final public void onReceive(Object event) {
            // The cast assumes the bus delivers only PackageEvent objects to this listener.
            PackageEvent packageEvent = (PackageEvent) event;
            DownloadPresenter presenter = presenterRef.get();
            // Once the presenter is collected, the listener cancels its own subscription on the
            // next event, so it stops receiving events.
            if (presenter == null) {
                // 尝试取消订阅
                EventBus.Cancellable subscription = subscriptionRef != null ? subscriptionRef.get() : null;
                if (subscription != null && !subscription.isCancelled()) {
                    subscription.cancel();
                }
            } else {
                presenter.onPackageEvent(packageEvent);
            }
        }

    }

    public static final class AdInfoEventSubscriber implements EventBus.Listener {

        public final WeakReference<DownloadPresenter> presenterRef;
        public WeakReference<EventBus.Cancellable> subscriptionRef;

        public AdInfoEventSubscriber(DownloadPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        final public void onReceive(Object event) {
            MapEvent mapEvent = (MapEvent) event;
            DownloadPresenter presenter = presenterRef.get();
            if (presenter == null) {
                // 尝试取消订阅
                EventBus.Cancellable subscription = subscriptionRef != null ? subscriptionRef.get() : null;
                if (subscription != null && !subscription.isCancelled()) {
                    subscription.cancel();
                }
            } else {
                try {
                    // Messages without data or without an ad_info entry are ignored.
                    if (mapEvent.data == null || !mapEvent.data.containsKey("ad_info")) {
                        return;
                    }
                    AdInfo adInfo = (AdInfo) mapEvent.data.get("ad_info");
                    AdInfo currentAdInfo = presenter.currentAdInfo;
                    // The update applies only when the incoming ad has the same non-null trackId
                    // as the current ad.
                    if (currentAdInfo == null || adInfo == null || currentAdInfo.trackId == null || !currentAdInfo.trackId.equals(adInfo.trackId)) {
                        return;

                    }

                    if (adInfo.appInfo != null && adInfo.appInfo.appName != null && adInfo.appInfo.appName.length() > 0) {
                        String appName = adInfo.appInfo.appName;
                    }

                    if (currentAdInfo != null) {
                        // The current task is cancelled, then a new download starts with the
                        // updated ad. Any Throwable raised along the way is swallowed.
                        presenter.downloadManager.cancel(currentAdInfo);
                    }
                    presenter.startDownload(new AdDownloadStartEvent(adInfo));
                } catch (Throwable e) {
                    // 忽略异常，避免影响主流程
                }


            }
        }

    }

    /**
     * 需要监听下载开始事件的 View
     * 用于统一处理“点击立刻反馈”的 UI 行为
     */
    public interface DownloadStartAwareView extends DownloadView {

        /**
         * 下载开始（用于点击后立刻反馈）
         */
        void onDownloadStarted();
    }

    /**
     * Views implementing this get onInstalled only from notifyInstallable, and only when
     * PackageUtils reports the app as present.
     */
    public interface InstallAwareView extends DownloadView {
        void onInstalled();
    }
}
