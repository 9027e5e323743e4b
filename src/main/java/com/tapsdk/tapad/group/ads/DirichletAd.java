package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.config.AdCodeBitConfig;

import java.util.Map;

/**
 * The base of the mediation layer's ads. An ad from a network adapter reports its events to
 * getListener(), which is the listener the app set (or one that ignores them).
 */
public abstract class DirichletAd {
    private static final DirichletAdListener NONE = new DirichletAdListener() {};

    public AdCodeBitConfig config;
    private DirichletAdListener listener = NONE;

    public AdCodeBitConfig getConfig() {
        return config;
    }

    public DirichletAdListener getListener() {
        return listener;
    }

    public void setAdListener(DirichletAdListener listener) {
        this.listener = listener == null ? NONE : listener;
    }

    public void destroy() {
        listener = NONE;
    }

    protected long getAAA() {
        return 0;
    }

    protected Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    public void innerLoss(long ecpm, String adnid, String aaa) {
    }

    public void innerWin(long second, long all, String adnid) {
    }

    public boolean isValid() {
        return true;
    }
}
