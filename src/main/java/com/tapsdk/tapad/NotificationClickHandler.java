/*
 * Forwards a click on the reward ad's notification view to the presenter's AdActionHandler, tagged
 * with the "notification" source. It passes along the activity found from the presenter's context,
 * the ad info and the presenter's tracking extras.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;

public final class NotificationClickHandler implements NotificationFrameLayout.OnNotificationClickListener {
    public final RewardAdPresenter host;

    public NotificationClickHandler(RewardAdPresenter host) {
        this.host = host;
    }

    @Override // com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout.OnNotificationClickListener
    public final void onClick() {
        Activity hostActivity = ActivityChecker.findActivity(this.host.context);
        // With no activity behind the context the click is dropped, and the action handler is
        // never called.
        if (hostActivity == null) {
            return;
        }
        RewardAdPresenter host = this.host;
        AdActionHandler actionHandler = host.actionHandler;
        if (actionHandler != null) {
            actionHandler.onAdClick(hostActivity, host.adInfo, host.getTrackingExtras(), "notification");
        }
    }
}
