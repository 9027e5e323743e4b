/*
 * Button clicks of the health reminder dialog; both default to no-ops, so implementers override
 * only what they need.
 */
package com.taptap.sdk.compliance

interface HealthReminderCallback {
    fun onConfirmClicked() {}

    fun onCancelClicked() {}
}
