/*
 * Passes download and install events from DownloadPresenter to a TapFeedAdView. State changes
 * refresh the view, and progress updates its progress bar. A failure refreshes the view and
 * dispatches a FeedAdClickEvent for the ad.
 */
package com.tapsdk.tapad;

import android.widget.ProgressBar;

import com.tapsdk.tapad.feed.TapFeedAdView;
import com.tapsdk.tapad.model.entities.AdInfo;

public final class FeedAdViewEvents implements DownloadPresenter.DownloadView {
    public final TapFeedAdView view;

    public FeedAdViewEvents(TapFeedAdView view) {
        this.view = view;
    }

    @Override
    public final void onPackageChanged() {
        view.refreshState();
    }

    @Override
    public final void onInstallSuccess() {
        view.refreshState();
    }

    @Override
    public final void onProgress(int progressPercentage) {
        // Values of 10 or less are ignored, so the bar keeps its earlier value. For example, 5 is
        // skipped and 11 is shown.
        if (progressPercentage > 10) {
            ProgressBar progressBar = view.progressBar;
            if (progressBar != null) {
                progressBar.setProgress(progressPercentage);
            }
        }
    }

    @Override
    public final void onFailed() {
        TapFeedAd feedAd = view.feedAd;
        if (feedAd == null) {
            return;
        }
        // This assumes feedAd is a TapFeedAdImpl. Another TapFeedAd implementation throws
        // ClassCastException here.
        AdInfo adInfo = ((TapFeedAdImpl) feedAd).adInfo;
        if (adInfo == null) {
            return;
        }

        // Reached only when both the feed ad and its AdInfo are present; otherwise the failure
        // leaves the view unchanged.
        view.refreshState();
        view.eventDispatcher.dispatch(new FeedAdClickEvent(adInfo));
    }

    @Override
    public final void onDownloadFailed() {
        view.refreshState();
    }
}
