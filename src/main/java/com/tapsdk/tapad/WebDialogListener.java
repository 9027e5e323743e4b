/*
 * Opens a web page dialog's external links through InteractionLauncher.openUri in the stored
 * activity and reports whether that succeeded.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.web.WebPageDialog;

/**
 * A plain web page's links to apps: opened through the system.
 */
public final class WebDialogListener implements WebPageDialog.Listener {
    public final Activity activity;
    public final String url;
    public final WebPageDialog dialog;

    public WebDialogListener(Activity activity, String url, WebPageDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public boolean onExternalUrl(String link) {
        return InteractionLauncher.openUri(activity, link).value;
    }
}
