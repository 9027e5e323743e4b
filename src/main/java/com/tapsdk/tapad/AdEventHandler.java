/*
 * Contract for reacting to numbered ad-page events within the given activity.
 */
package com.tapsdk.tapad;

import android.app.Activity;

/**
 * Handles the events of an ad page by number (16: the notification bar was closed).
 */
public interface AdEventHandler {
    void onEvent(Activity activity, int event);
}
