package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.util.HashMap;

/**
 * 广告交互工具类
 * <p>
 * 提供广告点击、埋点上报及交互处理的工具方法。
 */
public final class AdInteractionUtils {

    /**
     * 根据点击区域类型，获取点击区域名称
     *
     * @param clickArea 点击区域类型
     * @return 该点击区域类型对应的点击区域名称
     */
    @NonNull
    public static String getClickAreaName(int clickArea) {
        // Unmapped values are not rejected but yield "unknown_" plus the number, e.g. 42 gives
        // "unknown_42", so the result is never null.
        switch (clickArea) {
            case 0:
                return "button";
            case 1:
                return "hot_zone";
            case 2:
                return "shake_trigger";
            case 3:
                return "content_area";
            case 4:
                return "shake_x_degree";
            case 5:
                return "shake_y_degree";
            case 6:
                return "shake_z_degree";
            case 7:
                return "shake_x_speed";
            case 8:
                return "shake_y_speed";
            case 9:
                return "shake_z_speed";
            case 10:
                return "close_transfer";
            case 11:
                return "auto_interaction";
            case 12:
                return "popup_window_btn_click";
            case 13:
                return "popup_window_slide";
            case 14:
                return "icon_click";
            case 15:
                return "floating_click";
            case 16:
                return "notification";
            default:
                return "unknown_" + clickArea;
        }
    }

    /**
     * 构建广告点击埋点所需的 Map 参数
     * <p>
     * 汇总了 clickArea, clickType, adInfo, presenter 以及补传校验标记到一个 HashMap 中。
     *
     * @param adInfo     广告信息数据实体类
     * @param presenter  下载展示处理器
     * @param clickArea  点击发生的区域
     * @return 组装好的埋点通用参数 Map
     */
    @NonNull
    public static HashMap buildClickTrackMap(
            @NonNull AdInfo adInfo,
            @Nullable DownloadPresenter presenter,
            int clickArea) {
        HashMap map = new HashMap();

        // These three keys go in first, so any key of the same name from TrackParamsBuilder below
        // overwrites them.
        map.put("click_area", getClickAreaName(clickArea));
        map.put("click_type", "interaction");
        // Holds the raw int area, unlike click_area, which holds its name.
        map.put("source_type", clickArea);

        map.putAll(TrackParamsBuilder.build(adInfo));
        if (presenter != null) {
            // Presenter params are merged after the ad params and win on duplicate keys.
            map.putAll(TrackParamsBuilder.build(presenter));
        }

        // A value already supplied by the builders is kept; only a missing flag is derived from
        // the area.
        if (!map.containsKey("is_click_supplement")) {
            // 根据点击来源区域判断是否为补传：触发区域不为主按钮点击(0)则认为是补传(true)
            map.put("is_click_supplement", clickArea != 0);
        }
        return map;
    }

    /**
     * 判断在当前的状态下，是否能够直接打开目标落地页或者唤起应用
     *
     * 判断规则如下：
     * 1. 若 AdInfo 或其交互信息（btnInteractionInfo）为空，或者不是下载类型交互，返回 true。
     * 2. 下载类型交互分支：
     *    a. 若系统中已安装同包名应用，返回 true。
     *    b. 若未安装且有 presenter，其下载状态为 4 时返回 true，否则返回 false。
     *    c. 若未安装且无 presenter，返回 true。
     *
     * @param context     上下文（用于判断应用是否安装）
     * @param presenter   下载展示处理器，ADInfo 为下载类型时若不为空则以其下载状态为准
     * @param adInfo      广告信息数据
     * @return 如果允许打开或唤起返回 true；否则返回 false
     */
    public static boolean canOpenDirectly(@NonNull final Context context,
                                             @Nullable DownloadPresenter presenter,
                                             @Nullable AdInfo adInfo) {

        // Only download interactions (type 1) can be blocked; anything else, including a null ad,
        // may open directly.
        if (adInfo != null && adInfo.btnInteractionInfo != null
                && adInfo.btnInteractionInfo.interactionType == 1) {
            AppInfo appInfo = adInfo.appInfo;
            if (appInfo != null) {
                final String pkg = appInfo.packageName;
                // An installed app always allows opening, whatever the presenter's download
                // status.
                if (pkg != null && PackageUtils.isAppInstalled(context, pkg)) {
                    return true;
                }
            }

            if (presenter != null) {
                // With a presenter, only status 4 allows opening; every other status returns
                // false.
                return presenter.getDownloadStatus() == 4;
            } else {
                // Without a presenter there is no status to wait for, so opening is allowed.
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 判断当前广告是否为下载类型的交互广告
     *
     * @param ad 广告数据实体类
     * @return 如果是下载类型（交互类型为 1）的交互广告，返回 {@code true}；否则返回 {@code false}
     */
    public static boolean isDownloadInteraction(@Nullable AdInfo ad) {
        return ad != null
                && ad.btnInteractionInfo != null
                && ad.btnInteractionInfo.interactionType == 1;
    }

    /**
     * 构造广告按钮的显示文案
     *
     * @param adInfo 广告数据模型，用于判定是否为下载类型交互
     * @param isShaking 是否展示摇动文案
     * @return 由前缀与后缀拼接而成的文案
     */
    @NonNull
    public static String getButtonText(@Nullable AdInfo adInfo, boolean isShaking) {
        String[] parts = new String[2];

        // For example, shaking with a download ad gives "摇一摇立即下载", and no shake with another type
        // gives "点击查看详情".
        parts[0] = isShaking ? "摇一摇" : "点击";
        parts[1] = isDownloadInteraction(adInfo) ? "立即下载" : "查看详情";

        return parts[0] + parts[1];
    }

    /**
     * 处理广告点击、埋点上报及交互逻辑。
     *
     * @param activity            上下文环境
     * @param adInfo              广告数据
     * @param presenter           下载状态管理器（可为空）
     * @param clickArea           点击区域
     * @param needTrack           是否需要进行埋点
     * @param ignorePreClick      为 true 时即使不是下载类交互也按应用下载逻辑处理
     * @param adFormat            广告位格式，为空时不上报 user_click 埋点
     */
    public static void handleClick(
            @NonNull Activity activity,
            @NonNull AdInfo adInfo,
            @Nullable DownloadPresenter presenter,
            int clickArea,
            boolean needTrack,
            boolean ignorePreClick,
            @Nullable AdFormat adFormat) {

        // 1. 点击监测上报与用户点击埋点
        if (needTrack && adInfo != null) {
            // 点击监测上报
            trackClick(adInfo, clickArea);

            // user_click 埋点
            if (adFormat != null && adInfo.trackBackData != null) {
                try {
                    HashMap clickTrackParams = buildClickTrackMap(adInfo, presenter, clickArea);
                    // Tracking errors are caught and logged so that a failed user_click report
                    // never prevents the click from being handled below.
                    EventTracker.getInstance().trackUserClick(
                            adInfo.trackBackData.requestId,
                            adInfo.trackId,
                            adFormat,
                            clickTrackParams
                    );
                } catch (Exception e) {
                    TapADLogger.e("AdInteractionUtils: Error tracking standard user_click", e);
                }
            }
        }

        // 2. 无交互信息时执行默认交互
        if (adInfo.btnInteractionInfo == null) {
            // Without interaction info the install and download branches are skipped entirely.
            InteractionLauncher.handleInteraction(activity, false, adInfo, presenter);
            return;
        }

        // 3. 判断是否应处理应用安装逻辑
        boolean handleApp = ignorePreClick || isDownloadInteraction(adInfo);

        if (handleApp) {
            // 具体的安装状态逻辑
            int status = (presenter != null) ? presenter.getDownloadStatus() : 1;
            boolean isInstalled = (adInfo.appInfo != null) && PackageUtils.isAppInstalled(activity, adInfo.appInfo.packageName);

            // An installed app takes priority over any download status: it is opened and no
            // download event is sent.
            if (isInstalled) {
                // 已安装，尝试唤起
                PackageUtils.openApp(activity, adInfo.appInfo.packageName);
            } else if (presenter == null) {
                // 未安装且无 Presenter，执行默认交互
                InteractionLauncher.handleInteraction(activity, false, adInfo, null);
            } else {
                // 按下载状态分发具体的下载事件
                AdEvent event;
                // Status 2 sends nothing, 1 and 5 start a download, 3 resumes it, and any other
                // value installs the APK if it is already downloaded or else restarts the
                // download.
                switch (status) {
                    case 2:
                        return; // 该状态下点击不做处理
                    case 1:
                    case 5:
                        event = new DownloadPresenter.AdDownloadStartEvent(adInfo);
                        break;
                    case 3:
                        event = new DownloadPresenter.AdResumeEvent();
                        break;
                    default:
                        event = FileLocator.locate(activity, adInfo).exists()
                                ? new DownloadPresenter.AdInstallEvent(adInfo)
                                : new DownloadPresenter.AdRestartEvent(adInfo);
                        break;
                }
                // Exactly one event reaches the presenter per click, except for status 2.
                presenter.onEvent(event);
            }
        } else {
            // 非下载类交互，统一交由 InteractionLauncher 处理
            InteractionLauncher.handleInteraction(activity, false, adInfo, presenter);
        }
    }

    /**
     * 不管交互点，都触发广告点击监听URL上报。
     * <p>
     * 注意：当使用此方法时，需要自行处理打开落地页或触发下载的操作。
     * </p>
     *
     * @param ad  广告数据模型
     * @param clickArea 触摸交互区域
     */
    public static void trackClick(@Nullable final AdInfo ad, int clickArea) {
        if (ad == null) {
            return;
        }
        // A tracker object replaces URL reporting; the two are never both used for one click.
        if (ad.tapADTrackerObject != null) {
            ad.tapADTrackerObject.trackClick(clickArea);
        } else {
            MonitorReporter.report(
                    ClickUrlHelper.buildUrls(clickArea, ad.clickMonitorUrls),
                    null,
                    ad.getClickMonitorHeaderListWrapper()
            );
        }
    }
}
