package com.qq.e.ads;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GDT ad SDK (not here): what its banner, interstitial and express-feed ads share.
 * There is no ad server behind it: a position id that GDT could issue (digits only) is filled with
 * a blank placeholder, any other one answers no-ad (5004). Loads answer on the main thread.
 */
public class PlaceholderAd {
    public static final int NO_AD = 5004;
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String posId;
    public boolean valid;
    public Map<String, Object> lastNotice;

    public PlaceholderAd(String posId) {
        this.posId = posId;
    }

    /** Null when the position can be filled, else the no-ad error. */
    public AdError fill() {
        if (posId == null || !posId.matches("[0-9]+")) {
            return new AdError(NO_AD, "no ad for position " + posId);
        }
        valid = true;
        return null;
    }

    public int getECPM() {
        return -1;
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", posId + "-" + System.identityHashCode(this));
        return info;
    }

    public void notice(Map<String, Object> map) {
        lastNotice = map;
    }
}
