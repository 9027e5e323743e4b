/*
 * Keeps the application context and SDK options in statics and copies the compliance settings into
 * TapComplianceInternal. It then runs the start-up tasks that Sdk_tap_review_TaskFactory lists.
 * Tasks run one at a time on the calling thread, each after the waiting tasks it depends on.
 */
package com.taptap.sdk.core

import android.app.Activity
import android.content.Context
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.initialize.Sdk_tap_review_TaskFactory
import com.taptap.sdk.startup.task.Task

object TapTapSdk {
    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    var options: TapTapSdkOptions? = null
        private set

    @JvmStatic
    fun init(activity: Activity, sdkOptions: TapTapSdkOptions, complianceOptions: TapTapComplianceOptions) {
        // Uses the application context rather than the activity, so the static doesn't hold the
        // screen.
        context = activity.applicationContext
        options = sdkOptions
        TapComplianceInternal.clientId = sdkOptions.clientId
        TapComplianceInternal.showSwitchAccount = complianceOptions.showSwitchAccount
        TapComplianceInternal.withUserAgeInfo = complianceOptions.useAgeRange
        runTasks(activity.applicationContext, Sdk_tap_review_TaskFactory().create())
    }

    /**
     * A task runs once no task still waiting has a class name among its dependencies; a
     * dependency that no module lists is not waited for.
     */
    private fun runTasks(context: Context, tasks: List<Task>) {
        val waiting = tasks.toMutableList()
        while (waiting.isNotEmpty()) {
            // Say A has no dependencies and B lists A's class name: A runs first, then B. If each
            // lists the other, neither qualifies and init throws with both names.
            val task = waiting.firstOrNull { task -> task.dependencies.none { name -> waiting.any { it.clazz.name == name } } }
                    ?: throw IllegalStateException("start-up tasks wait on each other: " + waiting.map { it.name })
            waiting.remove(task)
            task.clazz.getDeclaredConstructor().newInstance().create(context)
        }
    }
}
