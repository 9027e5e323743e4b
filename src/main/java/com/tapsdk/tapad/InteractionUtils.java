/*
 * Three checks on an ad's InteractionInfo, each answering false for a null info.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.InteractionInfo;

/** What an ad's interaction info allows on its view. */
public final class InteractionUtils {
    /** Download ads get the interaction monitor while on screen. */
    public static boolean needsInteractionMonitor(InteractionInfo info) {
        return info != null && info.interactionType == 1;
    }

    /** A view is clickable when a click has something to do. */
    public static boolean isClickable(InteractionInfo info) {
        // Any positive type counts here, so type 1 is both monitored and clickable, while 0 or
        // below is not clickable.
        return info != null && info.interactionType > 0;
    }

    public static boolean isShakeEnabled(InteractionInfo info) {
        return info != null && info.shakeEnabled;
    }
}
