/*
 * A serialisable record filled from app_info, where absent strings stay null and an absent file
 * size reads as 0.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/**
 * The advertised app: its package, name, APK size and where the APK is served.
 */
public class AppInfo implements Serializable {
    public String packageName;
    public String appName;
    public long fileSize;
    public ApkUrlInfo apkUrlInfo;
    public String appDescription;
    public String iconUrl;
}
