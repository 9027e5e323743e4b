/*
 * Built by runTasks through its no-arg constructor when a Task names it, and given the application
 * context, which it hands to TapTapReview.init.
 */
package com.taptap.sdk.review.internal

import android.content.Context
import com.taptap.sdk.review.TapTapReview
import com.taptap.sdk.startup.task.Initializer

/** Starts the review module: it opens its page from the application context. */
class ReviewInitializeTask : Initializer {
    override fun create(context: Context) {
        TapTapReview.init(context)
    }
}
