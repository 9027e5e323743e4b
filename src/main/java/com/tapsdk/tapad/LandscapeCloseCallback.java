/*
 * Passes a close from the NotificationFrameLayout to the landscape stub activity's ad event
 * handler as event code 16, with the activity itself as the source.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

public final class LandscapeCloseCallback implements NotificationFrameLayout.CloseListener {
    public final Stub_Standard_Landscape_Activity activity;

    public LandscapeCloseCallback(Stub_Standard_Landscape_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        activity.adEventHandler.onEvent(activity, 16);
    }
}
