/*
 * Handles the banner ad's callbacks inside a BrowserActivity by reading the activity's download
 * presenter, app icon binder and banner container. An action click picks a downloader, either the
 * activity's downloadPresenter or the binder's. Non-download ads go to InteractionLauncher. For
 * download ads, the resolved button state is mapped to an action type and passed to
 * ActionDispatcher, and a download start event is sent only if dispatch reports it unhandled.
 * Pause and resume send events to the binder's downloader, then refresh the binder and the icon
 * holder's button text. Close hides the banner container.
 */
package com.tapsdk.tapad;

import android.view.View;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.internal.ui.views.web.BrowserActivity;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * BrowserActivity 中横幅广告回调的实现。
 */
public final class BannerActionHandler implements AdHostView.Callback {

    /**
     * 横幅广告所在的宿主 Activity
     */
    public final BrowserActivity activity;

    /**
     * 实例化广告行为处理器
     *
     * @param activity 横幅广告所在的宿主 Activity
     */
    public BannerActionHandler(BrowserActivity activity) {
        // The activity is read on every callback rather than copied, so presenters or binders set
        // on it later are picked up.
        this.activity = activity;
    }

    /**
     * 处理下载或打开落地页等按钮动作。
     *
     * @param adInfo 当前广告数据对象
     */
    @Override
    public final void onActionClick(@NonNull final AdInfo adInfo) {
        // The activity's downloadPresenter wins over the binder's downloader. When neither exists,
        // the whole click is silently ignored.
        DownloadPresenter downloader = activity.downloadPresenter != null ? activity.downloadPresenter :
            (activity.appIconBinder != null ? activity.appIconBinder.downloader : null);
        if (downloader != null) {
            // Starts as true so the non-download branch never falls through to the download start
            // event below.
            boolean handled = true;
            if (!AdInteractionUtils.isDownloadInteraction(adInfo)) {
                InteractionLauncher.handleInteraction(activity, false, adInfo, downloader);
            } else {
                ButtonTextResolver resolver = new ButtonTextResolver(activity, downloader, adInfo);
                ActionDispatcher actionDispatcher = new ActionDispatcher(activity, resolver, downloader, adInfo);
                // Button codes map to action types as 0→1, 1 and 5→2, 3→3, 4→4 and 6→6; any other
                // code, 2 included, becomes 7. For example, a resolved code of 5 dispatches action
                // type 2.
                int buttonAction = ActionCodeMapper.toCode(resolver.resolveState());
                int actionType;
                switch (buttonAction) {
                    case 0:
                        actionType = 1;
                        break;
                    case 1:
                    case 5:
                        actionType = 2;
                        break;
                    case 3:
                        actionType = 3;
                        break;
                    case 4:
                        actionType = 4;
                        break;
                    case 6:
                        actionType = 6;
                        break;
                    default:
                        actionType = 7;
                        break;
                }
                // A false result means the dispatcher did not consume the action, so the fallback
                // below starts the download directly.
                handled = actionDispatcher.dispatch(actionType);
            }
            if (!handled) {
                downloader.onEvent(new DownloadPresenter.AdDownloadStartEvent(adInfo));
            }
        }
    }

    /**
     * 广告被点击时的回调方法，交由 AdInteractionUtils 统一处理点击行为。
     *
     * @param adInfo 被点击广告的数据模型
     */
    @Override
    public final void onClick(@NonNull final AdInfo adInfo) {
        // downloadPresenter is passed as is and may be null here, unlike onActionClick, which falls back
        // to the binder's downloader.
        AdInteractionUtils.handleClick(
            this.activity,
            adInfo,
            this.activity.downloadPresenter,
            1,
            true,
            true,
            null
        );
    }

    /**
     * 横幅广告关闭回调，隐藏横幅区域。
     */
    @Override
    public final void onClose() {
        // Without a container nothing happens, and the banner stays as it was.
        if (activity.bannerContainer != null) {
            activity.bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 发送暂停事件并刷新视图。
     */
    @Override
    public final void onPauseClick() {
        // Sends a pause event, then refreshes the binder view and button text so they reflect the
        // new download state.
        if (activity.appIconBinder != null) {
            AppIconBinder holder = activity.appIconBinder;
            if (holder.downloader != null) {
                holder.downloader.onEvent(new DownloadPresenter.AdPauseEvent());
                holder.refreshView();

                // 刷新下载按钮文字
                if (holder.iconHolder != null) {
                    holder.iconHolder.updateDownloadButton();
                }

                // 横幅可见时延迟执行
                if (holder.progressHolder != null && holder.progressHolder.bannerLayout != null) {
                    // The runnable is scheduled only while the banner layout is visible. A hidden
                    // banner gets the pause event and refresh but no delayed runnable.
                    if (holder.progressHolder.bannerLayout.getVisibility() == View.VISIBLE) {
                        // Captured in a final local so the runnable keeps this holder even if
                        // progressHolder is replaced during the 100 ms delay.
                        final AdHostView hostView = holder.progressHolder;
                        holder.progressHolder.bannerLayout.postDelayed(
                            new ExposureRunnable(hostView), 100L);
                    }
                }
            }
        }
    }

    /**
     * 发送恢复事件并刷新视图。
     */
    @Override
    public final void onResumeClick() {
        // Resume counterpart of onPauseClick. It schedules no exposure.
        if (activity.appIconBinder != null) {
            AppIconBinder holder = activity.appIconBinder;
            if (holder.downloader != null) {
                // Uses the same guards as onPauseClick: without a binder or a binder downloader
                // nothing is sent, even when activity.downloadPresenter is set.
                holder.downloader.onEvent(new DownloadPresenter.AdResumeEvent());
                holder.refreshView();

                // 刷新下载按钮文字
                if (holder.iconHolder != null) {
                    holder.iconHolder.updateDownloadButton();
                }
            }
        }
    }
}
