/*
 * Turns a numeric action into a DownloadPresenter event or an app launch. The download actions
 * each build a fresh event and return true whatever the presenter then does. Opening the app
 * returns whatever PackageUtils.openApp returns. The four fields are public and are set once in
 * the constructor.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Runs a download button's action: 2 start, 3 resume, 4 install, 6 open the app, 7 pause. Any other
 * action is not handled here.
 */
public final class ActionDispatcher {
    public final Activity activity;
    public final ButtonTextResolver resolver;
    public final DownloadPresenter presenter;
    public final AdInfo adInfo;

    public ActionDispatcher(Activity activity, ButtonTextResolver resolver, DownloadPresenter presenter, AdInfo adInfo) {
        this.activity = activity;
        this.resolver = resolver;
        this.presenter = presenter;
        this.adInfo = adInfo;
    }

    public boolean dispatch(int actionType) {
        switch (actionType) {
            case 2:
                // Only start and install carry the ad. The resume and pause events are built with
                // no arguments.
                presenter.onEvent(new DownloadPresenter.AdDownloadStartEvent(adInfo));
                return true;
            case 3:
                presenter.onEvent(new DownloadPresenter.AdResumeEvent());
                return true;
            case 4:
                presenter.onEvent(new DownloadPresenter.AdInstallEvent(adInfo));
                return true;
            case 6:
                // With no appInfo this returns false without calling openApp.
                return adInfo.appInfo != null && PackageUtils.openApp(activity, adInfo.appInfo.packageName);
            case 7:
                presenter.onEvent(new DownloadPresenter.AdPauseEvent());
                return true;
            default:
                return false;
        }
    }
}
