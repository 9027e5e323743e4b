/*
 * Keeps an ad's app icon progress overlay and download button in step with a DownloadPresenter. A
 * binder adds one DownloadStateListener to the presenter's views list, and every presenter
 * callback reaches the binder through a weak reference and calls refreshView. refreshView reads
 * the presenter's status and progress and redraws the icon holder. Some callbacks also update the
 * button text, send an install event or post a delayed exposure runnable on the banner layout.
 * release removes the listener and drops the holders, and clears the weak references, so later
 * callbacks find no binder and do nothing.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.ui.views.DownloadProgressOverlay;
import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;

public final class AppIconBinder {

    /**
     * Held weakly and cleared by release; refreshView falls back to appContext when it no longer
     * resolves.
     */
    @NonNull
    public final WeakReference<Context> contextRef;

    @Nullable
    public final Context appContext;

    @NonNull
    public final AdInfo adInfo;

    /**
     * Assigned from outside; refreshView returns at once while this or downloader is null.
     */
    @Nullable
    public BannerAdInfoCard iconHolder;

    /**
     * Read only by the listener, to re-post exposure when its bannerLayout is visible.
     */
    @Nullable
    public AdHostView progressHolder;

    @Nullable
    public DownloadPresenter downloader;

    /**
     * True only for the constructor without a presenter; release uses it to decide whether a
     * ResetAction is sent.
     */
    public final boolean noController;

    /**
     * Stops attachController from registering twice; release resets it to false.
     */
    public boolean listenerAttached;

    @Nullable
    public DownloadStateListener downloadListener;

    /**
     * Leaves downloader null and registers no listener, so both must be set up later before
     * refreshView or any callback has an effect.
     */
    public AppIconBinder(@NonNull Context context,
                         @NonNull AdInfo adInfo) {
        this.contextRef = new WeakReference<>(context);
        this.appContext = context.getApplicationContext();
        this.adInfo = adInfo;
        this.noController = true;
    }

    public AppIconBinder(@NonNull Context context,
                  @NonNull DownloadPresenter controller,
                  @NonNull AdInfo adInfo) {
        this.contextRef = new WeakReference<>(context);
        this.appContext = context.getApplicationContext();
        this.adInfo = adInfo;
        this.downloader = controller;
        this.noController = false;
        attachController(controller);
    }

    /**
     * Creates the listener lazily, at most one per binder, and adds it only if the presenter's
     * list lacks it. A null controller, or a second call, changes nothing. It does not assign
     * downloader.
     */
    public final void attachController(@Nullable DownloadPresenter controller) {
        if (controller != null && !listenerAttached) {
            if (downloadListener == null) {
                downloadListener = new DownloadStateListener(this);
            }
            if (downloadListener != null && !controller.views.contains(downloadListener)) {
                controller.views.add(downloadListener);
            }
            listenerAttached = true;
        }
    }

    /**
     * Redraws from the presenter's current status and progress; called on every listener callback.
     */
    public final void refreshView() {
        if (iconHolder == null || downloader == null) {
            return;
        }

        int appStatus = downloader.getDownloadStatus();
        int progress = downloader.getDownloadProgress();

        // Status 2 or 3 shows the overlay, and any other value resets and hides it.
        boolean onDownload = appStatus == 2;
        boolean onOpen = appStatus == 3;

        BannerAdInfoCard holder = iconHolder;

        TapAdAppIconView iconView = holder.iconView;
        if (iconView != null) {
            if (!onDownload && !onOpen) {
                // 初始状态：透明、无进度
                DownloadProgressOverlay overlay = iconView.progressOverlay;
                overlay.progress = 0.0F;
                // A running animation is cancelled by removing its runnable from the overlay's
                // handler and clearing the animating flag.
                if (overlay.animating.get()) {
                    ProgressRunnable runnable = overlay.animationRunnable;
                    if (runnable != null) {
                        Handler handler = overlay.handler;
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }
                    }
                    overlay.animating.set(false);
                }
                // 隐藏 overlay
                iconView.progressOverlay.setVisibility(View.GONE);
                iconView.overlayShown = false;
                iconView.progressCompleted = false;
            } else {
                // 显示进度
                float progressValue = progress / 100f;
                iconView.progressOverlay.setVisibility(View.VISIBLE);
                iconView.overlayShown = true;
                iconView.progressCompleted = false;
                holder.iconView.setProgress(progressValue, onOpen);
            }
        }

        View downloadButton = holder.downloadButton;
        if (downloadButton != null) {
            // Since status 2 excludes status 3, the button is hidden exactly when status is 2 and
            // shown for every other status.
            boolean buttonHidden = onDownload && !onOpen;
            downloadButton.setVisibility(buttonHidden ? View.GONE : View.VISIBLE);

            // Update the text of the download button when it becomes visible
            if (!buttonHidden && holder.downloadButton != null) {
                BannerAdInfoCard.AdHost callbackHost = holder.adHost;
                if (callbackHost != null) {
                    // Stays as the default when the host is not a BannerAdHostImpl (the cast
                    // throws and is caught). It also stays when that binder has no presenter, when
                    // both contexts are null, or when the resolver throws.
                    String buttonText = "下载";
                    try {
                        BannerAdHostImpl impl = (BannerAdHostImpl) callbackHost;
                        // The host's binder is the one whose presenter and ad decide the text,
                        // which may differ from this binder.
                        AppIconBinder binderRef = impl.binder;
                        if (binderRef.downloader != null) {
                            Context context = binderRef.contextRef.get();
                            if (context == null) {
                                context = binderRef.appContext;
                            }
                            if (context != null) {
                                buttonText = new ButtonTextResolver(context, impl.binder.downloader, impl.binder.adInfo).resolveText();
                            }
                        }
                    } catch (Exception ignored) {}
                    holder.downloadButton.setText(buttonText);
                    // Runs on every refresh where the button is shown.
                    holder.applyShakeAnimation(holder.downloadButton);
                }
            }
        }
    }

    /**
     * The listener is removed while downloader is still set, because once the field is nulled
     * nothing here can unregister it.
     */
    public final void release() {
        if (downloader != null && downloadListener != null && listenerAttached) {
            downloader.removeView(downloadListener);
        }
        listenerAttached = false;
        // A ResetAction goes only to a presenter that was assigned after construction without one.
        if (noController && downloader != null) {
            downloader.onEvent(new ResetAction());
        }
        downloader = null;
        iconHolder = null;
        progressHolder = null;
        if (downloadListener != null) {
            // Clearing the listener's weak reference makes any callback still queued a no-op.
            downloadListener.binderRef.clear();
            downloadListener = null;
        }
        contextRef.clear();
    }

    /**
     * Each callback looks up the binder and ignores the event if the binder has been released or
     * collected.
     */
    public static final class DownloadStateListener implements DownloadPresenter.InstallAwareView {

        /**
         * Weak, so the presenter's views list holding this listener does not keep the binder
         * reachable.
         */
        public final WeakReference<AppIconBinder> binderRef;

        public DownloadStateListener(@NonNull AppIconBinder binder) {
            this.binderRef = new WeakReference<>(binder);
        }

        @Override
        public final void onProgress(int value) {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();
            }
        }

        @Override
        public final void onFailed() {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();
                DownloadPresenter downloader = binder.downloader;
                if (downloader != null) {
                    downloader.onEvent(new DownloadPresenter.AdInstallEvent(binder.adInfo));
                }

                // Re-trigger exposure if the banner is visible
                if (binder.progressHolder != null) {
                    View view = binder.progressHolder.bannerLayout;
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        // Exposure is posted 100 ms later, and only if the banner layout is
                        // visible when the callback runs.
                        view.postDelayed(new ExposureRunnable(binder.progressHolder), 100);
                    }
                }
            }
        }

        @Override
        public final void onPackageChanged() {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();
                // Update the download button text
                if (binder.iconHolder != null) {
                    binder.iconHolder.updateDownloadButton();
                }
            }
        }

        @Override
        public final void onInstalled() {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();
                // Update the download button text
                if (binder.iconHolder != null) {
                    binder.iconHolder.updateDownloadButton();
                }
            }
        }

        @Override
        public final void onOpened() {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();
                // Update the download button text
                if (binder.iconHolder != null) {
                    binder.iconHolder.updateDownloadButton();
                }

                // Re-trigger exposure if the banner is visible
                if (binder.progressHolder != null) {
                    View view = binder.progressHolder.bannerLayout;
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        view.postDelayed(new ExposureRunnable(binder.progressHolder), 100);
                    }
                }
            }
        }

        @Override
        public final void onIdle() {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();
            }
        }

        @Override
        public final void onInstallSuccess() {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();
            }
        }

        @Override
        public final void onDownloadFailed() {
            AppIconBinder binder = binderRef.get();
            if (binder != null) {
                binder.refreshView();

                if (binder.progressHolder != null) {
                    View view = binder.progressHolder.bannerLayout;
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        view.postDelayed(new ExposureRunnable(binder.progressHolder), 100);
                    }
                }
            }
        }
    }
}
