/*
 * Stand-in for the TapTap compliance (anti-addiction) server and its client calls: ConfigApi,
 * IdentityVerifyApi, PaymentApi and PlayLogApi. The server keeps its data here in memory: the
 * app's settings, the play rules for minors, and one record per verified player (age from the ID
 * card, token, play time per day, payments per month). Each call reads what the real client
 * sends (client id, game user id, the bound user's token, the TapTap token) and answers through
 * its callback on the main thread.
 */
package com.taptap.sdk.compliance.api

import android.os.Handler
import android.os.Looper
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyInfo
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.LoginCertificate
import com.taptap.sdk.compliance.bean.LoginEntity
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.model.TapLoginModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapGeneralError
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

object ComplianceServer {
    /** The app's setting on the server: players may type in their identity themselves. */
    var manualAuthEnable = true

    /** Play rules for minors: seconds a day, and the hours [start, end) of the day. */
    var minorDailySeconds = 3600
    var minorPlayStartHour = 20
    var minorPlayEndHour = 21

    class Record(val userId: String, val age: Int, val token: String, val tapToken: String) {
        val played = mutableMapOf<LocalDate, Long>()
        val paid = mutableMapOf<YearMonth, Int>()
        val ageLimit get() = when { age < 8 -> 0; age < 16 -> 8; age < 18 -> 16; else -> 18 }
    }

    val records = mutableListOf<Record>()

    internal fun <T> answer(callback: TapTapCallback<T>, result: T) {
        Handler(Looper.getMainLooper()).post { callback.onSuccess(result) }
    }

    internal fun fail(callback: TapTapCallback<*>, code: Int, message: String) {
        Handler(Looper.getMainLooper()).post { callback.onFail(TapGeneralError(code, message)) }
    }

    /** The record of the user bound on the client, by the token its requests carry. */
    internal fun boundRecord(token: String? = UserModel.getCurrentUser()?.accessToken) =
            records.firstOrNull { it.token == token }

    internal fun remainTime(record: Record) =
            maxOf(0L, minorDailySeconds - (record.played[LocalDate.now()] ?: 0L)).toInt()

    /** Age from an 18-digit mainland ID card number (birth date at 7-14, ISO 7064 check digit); null if invalid. */
    internal fun ageOf(idCard: String): Int? {
        if (!Regex("\\d{17}[\\dX]").matches(idCard)) return null
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * weights[it] }
        if ("10X98765432"[sum % 11] != idCard[17]) return null
        val birth = runCatching { LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()
        if (birth == null || birth.isAfter(LocalDate.now())) return null
        return ChronoUnit.YEARS.between(birth, LocalDate.now()).toInt()
    }
}

object ConfigApi {
    fun fetchRealNameConfig(callback: TapTapCallback<RealNameConfig>) {
        if (TapComplianceInternal.clientId.isBlank()) return ComplianceServer.fail(callback, 401, "invalid client")
        ComplianceServer.answer(callback, RealNameConfig(ComplianceServer.manualAuthEnable))
    }

    fun fetchUserAntiConfig(callback: TapTapCallback<UserAntiConfig>) {
        val record = ComplianceServer.boundRecord() ?: return ComplianceServer.fail(callback, 401, "invalid token")
        ComplianceServer.answer(callback, UserAntiConfig(record.ageLimit,
                ComplianceServer.minorPlayStartHour, ComplianceServer.minorPlayEndHour))
    }
}

object IdentityVerifyApi {
    fun getTokenWithTapToken(unused: Any?, callback: TapTapCallback<LoginCertificate>) {
        val tapToken = TapLoginModel.accessToken()
        if (tapToken.isEmpty()) return ComplianceServer.fail(callback, 401, "not signed in to TapTap")
        ComplianceServer.answer(callback, LoginCertificate("oauth_user_identifier", tapToken))
    }

    fun identityVerifyWithCredential(entity: LoginEntity, callback: TapTapCallback<IdentityVerifyState>) {
        val record = ComplianceServer.records.firstOrNull { it.tapToken.isNotEmpty() && it.tapToken == entity.token }
        ComplianceServer.answer(callback, if (record != null) IdentityVerifyState("pass", record.token) else IdentityVerifyState("fail", ""))
    }

    fun requestIdentityVerifyInfoRemotely(callback: TapTapCallback<IdentityVerifyInfo>) {
        val record = ComplianceServer.records.firstOrNull { it.userId == TapComplianceInternal.userId }
        ComplianceServer.answer(callback,
                if (record != null) IdentityVerifyInfo(1, IdentityVerifyState("pass", record.token)) else IdentityVerifyInfo(0, null))
    }

    fun verifyManually(userId: String, name: String, idCard: String, callback: TapTapCallback<IdentityVerifyState>) {
        val age = ComplianceServer.ageOf(idCard.uppercase())
        if (name.isEmpty() || age == null) return ComplianceServer.fail(callback, 400, "身份信息有误")
        val record = ComplianceServer.Record(userId, age, UUID.randomUUID().toString(), TapLoginModel.accessToken())
        ComplianceServer.records.removeAll { it.userId == userId }
        ComplianceServer.records.add(record)
        ComplianceServer.answer(callback, IdentityVerifyState("pass", record.token))
    }
}

object PlayLogApi {
    fun checkPlay(token: String, callback: TapTapCallback<CheckPlayResult>) {
        val record = ComplianceServer.boundRecord(token) ?: return ComplianceServer.fail(callback, 401, "invalid token")
        ComplianceServer.answer(callback, CheckPlayResult(ComplianceServer.remainTime(record), null, null))
    }

    fun uploadPlayLog(token: String, sessionId: String, seconds: Long, callback: TapTapCallback<CheckPlayResult>) {
        val record = ComplianceServer.boundRecord(token) ?: return ComplianceServer.fail(callback, 401, "invalid token")
        record.played.merge(LocalDate.now(), seconds, Long::plus)
        ComplianceServer.answer(callback, CheckPlayResult(ComplianceServer.remainTime(record), null, null))
    }
}

object PaymentApi {
    /** Limits in fen for one payment and for a month: under 8 none, 8-15 50/200 yuan, 16-17 100/400 yuan. */
    private fun limits(ageLimit: Int) = when (ageLimit) { 0 -> 0 to 0; 8 -> 5000 to 20000; 16 -> 10000 to 40000; else -> null }

    fun checkPayment(amount: Int, callback: TapTapCallback<CheckPaymentResult>) {
        val record = ComplianceServer.boundRecord() ?: return ComplianceServer.fail(callback, 401, "invalid token")
        val (single, monthly) = limits(record.ageLimit) ?: return ComplianceServer.answer(callback, CheckPaymentResult(true, "", ""))
        val paid = record.paid[YearMonth.now()] ?: 0
        ComplianceServer.answer(callback, when {
            single == 0 -> CheckPaymentResult(false, "无法充值", "根据国家相关规定，未满 8 周岁的用户不能充值。")
            amount > single -> CheckPaymentResult(false, "单笔充值超限", "根据国家相关规定，你的单笔充值不能超过 ${single / 100} 元。")
            paid + amount > monthly -> CheckPaymentResult(false, "本月充值超限", "根据国家相关规定，你本月的充值不能超过 ${monthly / 100} 元。")
            else -> CheckPaymentResult(true, "", "")
        })
    }

    fun submitPayment(amount: Int, callback: TapTapCallback<JsonElement>) {
        val record = ComplianceServer.boundRecord() ?: return ComplianceServer.fail(callback, 401, "invalid token")
        val total = record.paid.merge(YearMonth.now(), amount, Int::plus)!!
        ComplianceServer.answer(callback, buildJsonObject { put("month_amount", JsonPrimitive(total)) })
    }
}
