/*
 * Ties one feed ad to one view. On its first call, getFeedView creates a DownloadPresenter for
 * download ads, builds the TapFeedAdView and registers it with the container that the provider
 * returns for the activity. The view sends its taps back through dispatch. Download ads record a
 * click and open the floating dialog, while other ads go to AdInteractionUtils.handleClick. The
 * passed-in videoViewMap links the ad to its video view so that dispose can release the player.
 * dispose also unregisters the ad from the container and tells the provider. Bidding results go to
 * the BiddingListener.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tapsdk.tapad.feed.TapFeedAdView;
import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The TapAD feed ad (FeedAdViewEvents calls it FeedAdImpl). Its view is registered with the
 * activity's FeedAdContainer, whose visibility reports drive its show; a tap opens the floating
 * download dialog for download ads, and the ad's interaction otherwise.
 */
public final class TapFeedAdImpl implements TapFeedAd {
    public interface FeedAdHelperProvider {
        FeedAdContainer<TapFeedAd> getOrCreateFeedAdHelper(Activity activity);

        void onAdDisposed(TapFeedAdImpl ad);
    }

    public interface FloatingDialogListener {
        void showFloatingDialog(TapFeedAd ad, boolean clickAD);
    }

    public final AdInfo adInfo;
    public final WeakReference<Context> contextRef;
    public final FeedAdContainer<TapFeedAd> feedAdHolder;
    /**
     * Raw map with this ad as key and its FeedAdVideoView as value; dispose removes the entry and
     * casts the value back.
     */
    public final WeakHashMap videoViewMap;
    public final ReportHelper reportHelper;
    public final FloatingDialogListener floatingDialogListener;
    public final BiddingListener biddingListener;
    public final FeedAdHelperProvider helperProvider;
    public AdInteractionListener interactionListener;
    public TapFeedAdView adView;
    public FeedAdContainer<TapFeedAd> container;
    public DownloadPresenter downloadPresenter;

    public TapFeedAdImpl(AdInfo adInfo, WeakReference<Context> contextRef, FeedAdContainer<TapFeedAd> feedAdHolder,
                         WeakHashMap videoViewMap, ReportHelper reportHelper, FloatingDialogListener floatingDialogListener,
                         BiddingListener biddingListener, FeedAdHelperProvider helperProvider) {
        this.adInfo = adInfo;
        this.contextRef = contextRef;
        this.feedAdHolder = feedAdHolder;
        this.videoViewMap = videoViewMap;
        this.reportHelper = reportHelper;
        this.floatingDialogListener = floatingDialogListener;
        this.biddingListener = biddingListener;
        this.helperProvider = helperProvider;
    }

    @Override
    public void setInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public View getFeedView(Activity activity) {
        // Only the first call builds the view; a later call with another activity still returns
        // the view built for the first one.
        if (adView == null) {
            if (AdInteractionUtils.isDownloadInteraction(adInfo)) {
                // The presenter must exist before the view is built, because the TapFeedAdView
                // constructor calls refreshState, which reads downloadPresenter.
                downloadPresenter = new DownloadPresenter(activity, null, adInfo, AdFormat.NativeFeedAd);
            }
            adView = new TapFeedAdView(activity, this);
            if (downloadPresenter != null) {
                // Adds the view's event adapter to the presenter's views list, which gives the
                // presenter a handle on this view.
                downloadPresenter.views.add(new FeedAdViewEvents(adView));
            }
            if (adView.videoView != null) {
                videoViewMap.put(this, adView.videoView);
            }
            // The provider returns the container for this activity and may create it.
            container = helperProvider.getOrCreateFeedAdHelper(activity);
            container.register(this, adView);
        }
        return adView;
    }

    /** Events from the ad's view: a FeedAdClickEvent is a click. */
    public void dispatch(Object event) {
        // Ignores any event that is not a click, and any click that comes before the view exists.
        if (!(event instanceof FeedAdClickEvent) || adView == null) {
            return;
        }
        Activity activity = ActivityChecker.findActivity(adView.getContext());
        // Download ads always record a click in area 1 and open the floating dialog with clickAD
        // false, even when no activity is found. Other ads need an activity, or the click action
        // is skipped. In both cases the listener hears onAdClick.
        if (AdInteractionUtils.isDownloadInteraction(adInfo)) {
            AdInteractionUtils.trackClick(adInfo, 1);
            floatingDialogListener.showFloatingDialog(this, false);
        } else if (activity != null) {
            AdInteractionUtils.handleClick(activity, adInfo, downloadPresenter, 1, true, false, AdFormat.NativeFeedAd);
        }
        // The field is read once into a local, so a dispose that clears it between the check and
        // the call cannot cause a null call.
        AdInteractionListener listener = interactionListener;
        if (listener != null) {
            listener.onAdClick(this);
        }
    }

    @Override
    public void dispose() {
        interactionListener = null;
        if (container != null) {
            container.unregister(this);
        }
        helperProvider.onAdDisposed(this);
        // The entry is removed even when the view has no player. The player is released and then
        // nulled, so it is never released twice.
        Object video = videoViewMap.remove(this);
        if (video != null && ((FeedAdVideoView) video).player != null) {
            ((FeedAdVideoView) video).player.release();
            ((FeedAdVideoView) video).player = null;
        }
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        biddingListener.onBiddingResult(AdFormat.NativeFeedAd, true, adInfo, map);
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        biddingListener.onBiddingResult(AdFormat.NativeFeedAd, false, adInfo, map);
    }
}
