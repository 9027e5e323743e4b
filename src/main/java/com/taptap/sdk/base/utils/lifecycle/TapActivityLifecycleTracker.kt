/*
 * Tracks the most recent activity and whether one is resumed, by registering one callback on the
 * application of the first activity passed to init. The activity given to init is recorded at
 * once, because its own creation has already happened before the callback exists. Other code can
 * register its own callbacks through the tracker's application.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Follows the app's activities once started with one of them, and passes callbacks on to the application. */
object TapActivityLifecycleTracker {

    class TapActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
        /**
         * Held weakly so tracking does not keep an activity alive; getCurrentActivity returns null
         * once it has been collected.
         */
        private var current: WeakReference<Activity>? = null
        private var resumed = false

        fun getCurrentActivity(): Activity? = current?.get()

        /**
         * True between an activity's resume and the next pause.
         */
        fun isInActivityLifecycle(): Boolean = resumed

        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
            resumed = true
        }

        override fun onActivityPaused(activity: Activity) {
            resumed = false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            current = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private var application: Application? = null
    private var callback: TapActivityLifecycleCallback? = null

    fun init(activity: Activity) {
        // Identity check: later calls with any activity of the same application are ignored, so
        // the callback is registered once.
        if (application === activity.application) return
        application = activity.application
        callback = TapActivityLifecycleCallback().also {
            it.onActivityCreated(activity, null)
            application?.registerActivityLifecycleCallbacks(it)
        }
    }

    fun getActivityLifecycleCallback(): TapActivityLifecycleCallback? = callback

    fun registerActivityLifecycleCallbacks(cb: Application.ActivityLifecycleCallbacks) {
        // Before init the application is null, so callbacks passed here are dropped, not queued.
        application?.registerActivityLifecycleCallbacks(cb)
    }

    fun unregisterActivityLifecycleCallbacks(cb: Application.ActivityLifecycleCallbacks) {
        application?.unregisterActivityLifecycleCallbacks(cb)
    }
}
