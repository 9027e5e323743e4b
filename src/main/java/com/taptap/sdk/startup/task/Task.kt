/*
 * Each clazz needs a no-arg constructor, because runTasks builds it by reflection before calling
 * create.
 */
package com.taptap.sdk.startup.task

import android.content.Context

/**
 * One start-up step of an SDK module, listed by the module's task factory. TapTapSdk.init runs
 * clazz after the listed tasks whose class names are in dependencies.
 */
class Task(
        val name: String,
        val clazz: Class<out Initializer>,
        val async: Boolean,
        val priority: Int,
        val dependencies: Set<String>
)

interface Initializer {
    fun create(context: Context)
}
