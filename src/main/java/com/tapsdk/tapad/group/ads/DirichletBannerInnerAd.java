/*
 * Base for adapter banners. show forwards straight to the adapter's innerShow.
 * getInternalBannerView gives subclasses and this package the banner's own view.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

/** A banner from a network adapter; show docks it at the top (gravity 0) or bottom of the activity. */
public abstract class DirichletBannerInnerAd extends DirichletAd {
    protected abstract View getInternalBannerView();

    protected abstract void innerShow(Activity activity, int gravity, int margin);

    public void show(Activity activity, int gravity, int margin) {
        innerShow(activity, gravity, margin);
    }
}
