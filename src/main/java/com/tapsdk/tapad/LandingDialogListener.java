/*
 * Answers a landing dialog's request to leave for an external URL by opening it through
 * InteractionLauncher. Only when that open succeeded and an ad is present does it fire the ad's
 * open-deep-link monitor URLs with their dynamic headers.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.web.WebPageDialog;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

/**
 * A landing page's links to apps: opened through the system, and reported to the ad's
 * open-deep-link monitor URLs when they open.
 */
public final class LandingDialogListener implements WebPageDialog.Listener {
    public final InteractionInfo interactionInfo;
    public final Activity activity;
    public final WebPageDialog dialog;
    public final AdInfo adInfo;

    public LandingDialogListener(InteractionInfo interactionInfo, Activity activity, WebPageDialog dialog, AdInfo adInfo) {
        this.interactionInfo = interactionInfo;
        this.activity = activity;
        this.dialog = dialog;
        this.adInfo = adInfo;
    }

    @Override
    public boolean onExternalUrl(String url) {
        // Only the Result's value is read here, and its error is dropped.
        boolean opened = InteractionLauncher.openUri(activity, url).value;
        if (opened && adInfo != null) {
            MonitorReporter.report(adInfo.openDeeplinkMonitorUrls, null, adInfo.getOpenDeepLinkMonitorHeaderListWrapper());
        }
        // The open result goes back to the dialog as this listener's answer.
        return opened;
    }
}
