/*
 * Checks the current local hour against the user's half-open play window; without a config it
 * answers false.
 */
package com.taptap.sdk.compliance.model

import com.taptap.sdk.compliance.internal.TapComplianceSettings
import java.util.Calendar

/** The hours of the day a minor may play, from the user's anti-addiction config. */
object NightModel {
    fun isAvailableTime(): Boolean {
        val config = TapComplianceSettings.userAntiConfig ?: return false
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // With start 8 and end 22, hours 8 through 21 pass and 22 does not.
        return hour >= config.playStartHour && hour < config.playEndHour
    }
}
