/*
 * Immutable pair of compliance switches, showSwitchAccount and useAgeRange.
 */
package com.taptap.sdk.compliance.option

class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean)
