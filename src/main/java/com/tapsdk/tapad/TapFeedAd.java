/*
 * Contract for a loaded feed ad: the app sets a listener, gets the view for an activity, reports
 * the bidding result and disposes the ad. The listener receives the ad with each show, distinct
 * show and click.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * A loaded feed ad of TapAD.
 */
public interface TapFeedAd {
    void setInteractionListener(AdInteractionListener listener);

    /** The ad rendered for this activity; it reports show once it is on screen. */
    View getFeedView(Activity activity);

    void dispose();

    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);

    interface AdInteractionListener {
        void onAdShow(TapFeedAd ad);

        void onDistinctAdShow(TapFeedAd ad);

        void onAdClick(TapFeedAd ad);
    }
}
