/*
 * Turns activity resume and pause into TapComplianceInternal.enterGame and leaveGame; the other
 * lifecycle events are ignored.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Times play while the game is in the foreground. */
class AppLifecycleCallback : Application.ActivityLifecycleCallbacks {
    /**
     * Moving between two of the game's activities calls leaveGame for the old one before enterGame
     * for the new one, since the old one pauses first.
     */
    override fun onActivityResumed(activity: Activity) = TapComplianceInternal.enterGame()

    override fun onActivityPaused(activity: Activity) = TapComplianceInternal.leaveGame()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
