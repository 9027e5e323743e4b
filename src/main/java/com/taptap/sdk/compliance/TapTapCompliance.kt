/*
 * Public entry point of the compliance module: startup prepares key-value storage and activity
 * tracking before handing the user identity to the internal startup, and the other calls forward
 * to TapComplianceInternal.
 */
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.utils.KVUtil

object TapTapCompliance {

    @JvmStatic
    fun startup(activity: Activity, userIdentifier: String) {
        // KVUtil comes first because the cached access token is read and written through it.
        KVUtil.init(activity)
        TapActivityLifecycleTracker.init(activity)
        TapComplianceInternal.startupWithTapTap(activity, userIdentifier)
    }

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.registerComplianceCallback(callback)
    }

    @JvmStatic
    fun getAgeRange(): Int = TapComplianceInternal.userAgeRange
}
