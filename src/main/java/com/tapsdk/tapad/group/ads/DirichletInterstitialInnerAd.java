/*
 * Base for adapter interstitials; the public show passes the activity unchanged to the subclass's
 * innerShow.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

/** An interstitial from a network adapter. */
public abstract class DirichletInterstitialInnerAd extends DirichletAd {
    protected abstract void innerShow(Activity activity);

    public void show(Activity activity) {
        innerShow(activity);
    }
}
