package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/** What the banner card shows of the advertised app; null when the ad names no app. */
public final class AppInfoDetail {
    public final String title;
    public final String description;
    public final String iconUrl;

    public AppInfoDetail(String title, String description, String iconUrl) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
    }

    public static AppInfoDetail from(AdInfo adInfo) {
        if (adInfo == null || adInfo.appInfo == null) {
            return null;
        }
        return new AppInfoDetail(adInfo.appInfo.appName, adInfo.appInfo.appDescription, adInfo.appInfo.iconUrl);
    }
}
