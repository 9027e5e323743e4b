/*
 * Base loader for one ad code. Subclasses implement loadAd, and callers use load, which wraps the
 * caller's listener so that every ad passed to onLoadSuccess carries this runnable's config before
 * the caller sees it. Failures pass through unchanged.
 */
package com.tapsdk.tapad.group.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc.IAdLoadListener;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;

import java.util.List;

/** A network adapter's loader for one ad code; the group's loader creates it by name. */
public abstract class AdLoadRunnable<T extends DirichletAd> {
    /**
     * Read when ads arrive, not when load is called, so the ads receive the value it holds at
     * success time; if it is left null, the ads get null.
     */
    public AdCodeBitConfig config;

    protected abstract void loadAd(@NonNull Context context, @NonNull DirichletAdRequest adRequest, @NonNull IAdLoadListener<T> listener);

    /** Loads, and gives each loaded ad its ad code. */
    public final void load(Context context, DirichletAdRequest adRequest, IAdLoadListener<T> listener) {
        loadAd(context, adRequest, new IAdLoadListener<T>() {
            @Override
            public void onLoadSuccess(List<T> ads) {
                for (T ad : ads) {
                    ad.config = config;
                }
                listener.onLoadSuccess(ads);
            }

            @Override
            public void onLoadFail(int code, String message) {
                listener.onLoadFail(code, message);
            }
        });
    }
}
