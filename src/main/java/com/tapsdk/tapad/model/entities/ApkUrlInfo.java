/*
 * Holds the APK URL as given; the bid parse leaves it null when apk_url is absent.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/**
 * Where an advertised APK is downloaded from.
 */
public class ApkUrlInfo implements Serializable {
    public String url;

    public ApkUrlInfo(String url) {
        this.url = url;
    }
}
