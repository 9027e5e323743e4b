/*
 * Base for adapter express feed ads, which render with or without an activity and are configured
 * by a FeedOption. A FeedOption's video autoplays on Wi-Fi only by default.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.feed.FeedOption;

/** An express feed ad from a network adapter; its view arrives in onRenderSuccess. */
public abstract class DirichletExpressFeedInnerAd extends DirichletAd {
    public abstract void render(FeedOption feedOption);

    public abstract void render(Activity activity, FeedOption feedOption);
}
