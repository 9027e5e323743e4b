/*
 * Settings bundle for one ad network's adapter init, filled by the media config handling. Any flag
 * not set elsewhere stays at its Java default (false, 0 or null). applyMediaGlobalSettings stores
 * the app's global settings as JSON text, so each adapter receives a string rather than the
 * settings object.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.MediaGlobalSettings;
import com.tapsdk.tapad.group.AdNetworkType;

/** One ad network's media settings, handed to its adapter's init. */
public final class MediaConfig {
    public String mediaId;
    public String mediaName;
    public String mediaKey;
    public String tapClientId;
    public String baseData;
    public String data;
    public boolean isCanUseRecordAudio;
    public boolean isCanUseWifiState;
    public boolean enableShake;
    public boolean isDebug;
    public boolean isSupportMultiProcess;
    public boolean isCanGetInstallList;
    public boolean isCanUseAndroidId;
    public boolean isAllowShowNotify;
    public boolean isCanUsePhoneState;
    public boolean isCanUseWriteExternal;
    public boolean isCanUseLocation;
    public boolean isPreLoad;
    public boolean isSoate;
    public boolean isSdkVersionNoLimited;
    public boolean isCanUsePhoneMacAddress;
    public boolean isPersonalServerAd;
    public boolean isAdxServerAd;
    public boolean isCanListeningInstall;
    public int directDownloadNetworkType;
    public int theme;
    public long channel;
    public AdNetworkType type;
    /** The media's global settings as the adapters receive them (JSON text). */
    public String mediaGlobalSettings;

    public String getMediaId() {
        return mediaId;
    }

    public void applyMediaGlobalSettings(MediaGlobalSettings settings) {
        // A null settings object leaves mediaGlobalSettings null rather than empty text; otherwise
        // the text is rebuilt from toJson on every call.
        mediaGlobalSettings = settings == null ? null : settings.toJson().toString();
    }
}
