/*
 * An immutable message object that carries only the AdInfo of the ad concerned.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/** A click on a feed ad's view (or a failed download that asks to be clicked again). */
public final class FeedAdClickEvent {
    public final AdInfo adInfo;

    public FeedAdClickEvent(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
