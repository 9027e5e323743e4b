/*
 * Wraps one banner AdInfo. The constructor builds an AppIconBinder, with a DownloadPresenter only
 * for download-interaction ads, and hands it to a BannerAdHostImpl. getBannerView builds the
 * AdHostView on its first call and binds the host to it. Clicks from the host go through click,
 * which finds the showing activity and calls AdInteractionUtils.handleClick. Pause and resume taps
 * drive the binder's downloader and then redraw the binder. Bidding results go to the
 * BiddingListener, and dispose drops the app's listener and releases the binder.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

/**
 * The TapAD banner: its view is an AdHostView with the app-info card; taps on the card, the
 * button and the icon's download controls come back here as the host's callback.
 */
public final class TapBannerAdImpl implements TapBannerAd, AdHostView.Callback {
    public final Context context;
    public final AdInfo adInfo;
    public final BiddingListener biddingListener;
    public final BannerAdHostImpl host;
    public BannerInteractionListener listener;
    public AdHostView hostView;
    public View bannerView;

    public TapBannerAdImpl(Context context, AdInfo adInfo, BiddingListener biddingListener) {
        this.context = context;
        this.adInfo = adInfo;
        this.biddingListener = biddingListener;
        // Download ads get a DownloadPresenter so that the icon's pause and resume controls and
        // handleClick all work with the same downloader.
        AppIconBinder binder = AdInteractionUtils.isDownloadInteraction(adInfo)
                ? new AppIconBinder(context, new DownloadPresenter(context, null, adInfo, AdFormat.Banner), adInfo)
                : new AppIconBinder(context, adInfo);
        host = new BannerAdHostImpl(binder);
    }

    @Override
    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getBannerView() {
        // Built only once, so the host is bound a single time and every later call returns the
        // same view.
        if (bannerView == null) {
            AdHostView.Builder builder = new AdHostView.Builder(context, adInfo);
            builder.callback = this;
            builder.adCallback = host;
            // Show events reach the app's listener as read at call time, so a listener set after
            // the view is built still hears them. Click and close stay empty here because click
            // and onClose already report them to the app.
            builder.interactionListener = new BannerInteractionListener() {
                @Override
                public void onAdShow() {
                    if (listener != null) listener.onAdShow();
                }

                @Override
                public void onAdValidShow() {
                    if (listener != null) listener.onAdValidShow();
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClose() {
                }
            };
            hostView = new AdHostView(builder);
            bannerView = hostView.createView();
            host.bind(hostView);
        }
        return bannerView;
    }

    @Override
    public void dispose() {
        listener = null;
        // Clearing the listener stops further show, click and close reports from reaching the app.
        host.binder.release();
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        biddingListener.onBiddingResult(AdFormat.Banner, true, adInfo, map);
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        biddingListener.onBiddingResult(AdFormat.Banner, false, adInfo, map);
    }

    @Override
    public void onResumeClick() {
        DownloadPresenter downloader = host.binder.downloader;
        // Ads built without a downloader ignore pause and resume taps.
        if (downloader != null) {
            downloader.onEvent(new DownloadPresenter.AdResumeEvent());
            // Redraws the download controls after the state change.
            host.binder.refreshView();
        }
    }

    @Override
    public void onActionClick(@NonNull AdInfo adInfo) {
        // A button tap uses click area 2 and skips the pre-click step; a card tap (onClick) uses
        // area 1 and keeps it.
        click(adInfo, 2, true);
    }

    @Override
    public void onPauseClick() {
        DownloadPresenter downloader = host.binder.downloader;
        if (downloader != null) {
            downloader.onEvent(new DownloadPresenter.AdPauseEvent());
            host.binder.refreshView();
        }
    }

    @Override
    public void onClick(@NonNull AdInfo adInfo) {
        click(adInfo, 1, false);
    }

    private void click(AdInfo adInfo, int clickArea, boolean ignorePreClick) {
        // The banner may be built with the application context; the activity is the one it is shown in.
        View content = bannerView == null ? null : bannerView.getRootView().findViewById(android.R.id.content);
        // The content view of the banner's window gives the showing activity once the banner is
        // attached; before that the construction context is used. If no activity is found, the
        // click action is skipped, but the app's listener still hears onAdClick.
        Activity activity = ActivityChecker.findActivity(content != null ? content.getContext() : context);
        if (activity != null) {
            AdInteractionUtils.handleClick(activity, adInfo, host.binder.downloader, clickArea, true, ignorePreClick, AdFormat.Banner);
        }
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onClose() {
        // The banner is removed only when its parent is a ViewGroup; a detached banner just
        // notifies the listener.
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
