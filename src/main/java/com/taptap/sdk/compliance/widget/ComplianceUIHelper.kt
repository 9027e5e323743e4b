/*
 * Keeps at most one non-cancelable progress dialog per activity, in a WeakHashMap keyed by the
 * activity.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import java.util.WeakHashMap

/** A spinner over the game while the compliance check waits on the server. */
object ComplianceUIHelper {

    private val loadings = WeakHashMap<Activity, Dialog>()

    fun showLoading(activity: Activity) {
        // A finishing activity, or one already showing a spinner, gets no new dialog.
        if (activity.isFinishing || loadings[activity]?.isShowing == true) return
        loadings[activity] = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun hideLoading(activity: Activity) {
        // Hiding when no spinner is recorded does nothing.
        loadings.remove(activity)?.dismiss()
    }
}
