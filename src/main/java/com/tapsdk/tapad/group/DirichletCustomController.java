/*
 * Holds the permission switches the SDK reads, and every method here returns true. A media refuses
 * some device data by overriding those methods in a subclass and setting it as the config's
 * mCustomController.
 */
package com.tapsdk.tapad.group;

/**
 * Which device data the SDK may read. A media may subclass it to refuse some; this one allows all.
 */
public class DirichletCustomController {
    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean alist() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }
}
