/*
 * Builds the feed ad's layout in the constructor. It shows a video view 400 pixels high when the
 * ad has videos, and otherwise an image loaded from the first image URL if there is one. A title
 * follows, plus a horizontal progress bar for download ads. Taps go to the owning TapFeedAdImpl as
 * a FeedAdClickEvent. refreshState rereads the ad's presenter to show the app name with an open or
 * downloading label, and the download progress.
 */
package com.tapsdk.tapad.feed;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tapsdk.tapad.AdInteractionUtils;
import com.tapsdk.tapad.DownloadPresenter;
import com.tapsdk.tapad.FeedAdClickEvent;
import com.tapsdk.tapad.ImageLoader;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.TapFeedAdImpl;
import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * A feed ad as the SDK renders it: its video or image, the app's name, and for download ads a
 * download progress bar. A tap goes to the ad as a FeedAdClickEvent.
 */
public class TapFeedAdView extends LinearLayout {
    public final TapFeedAd feedAd;
    /**
     * feedAd and eventDispatcher hold the same object under two types.
     */
    public final TapFeedAdImpl eventDispatcher;
    public final TextView titleView;
    public ProgressBar progressBar;
    public FeedAdVideoView videoView;

    public TapFeedAdView(Activity activity, TapFeedAdImpl ad) {
        super(activity);
        this.feedAd = ad;
        this.eventDispatcher = ad;
        AdInfo adInfo = ad.adInfo;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // materialInfo and its lists must be non-null; only the first video or image is used.
        if (!adInfo.materialInfo.videos.isEmpty()) {
            videoView = new FeedAdVideoView(activity, adInfo.materialInfo.videos.get(0).videoUrl);
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 400));
        } else {
            ImageView image = new ImageView(activity);
            image.setBackgroundColor(Color.LTGRAY);
            if (!adInfo.materialInfo.images.isEmpty()) {
                ImageLoader.Requests.withActivity(activity).load(adInfo.materialInfo.images.get(0).imageUrl).into(image);
            }
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 400));
        }
        titleView = new TextView(activity);
        addView(titleView);
        if (AdInteractionUtils.isDownloadInteraction(adInfo)) {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            // Max is 100, so a progress value of 50 fills half the bar.
            progressBar.setMax(100);
            addView(progressBar);
        }
        setOnClickListener(v -> eventDispatcher.dispatch(new FeedAdClickEvent(adInfo)));
        // Called last so the title and bar show the presenter's state, which the ad creates before
        // it builds this view.
        refreshState();
    }

    /** Shows the app's name, or the download's state for download ads. */
    public void refreshState() {
        AdInfo adInfo = eventDispatcher.adInfo;
        String name = adInfo.appInfo != null ? adInfo.appInfo.appName : null;
        DownloadPresenter presenter = eventDispatcher.downloadPresenter;
        // An installed app takes precedence over download status 2. With no presenter, or any
        // other status, only the name shows.
        if (presenter != null && presenter.isAppInstalled()) {
            titleView.setText(name + " 打开");
        } else if (presenter != null && presenter.getDownloadStatus() == 2) {
            titleView.setText(name + " 下载中");
        } else {
            titleView.setText(name == null ? "" : name);
        }
        // Both the bar and the presenter exist only for download ads, so both are checked.
        if (progressBar != null && presenter != null) {
            progressBar.setProgress(presenter.getDownloadProgress());
        }
    }
}
