/*
 * Runs the anti-addiction startup flow. startupWithTapTap fetches the real-name config, and
 * checkUserIdentification then picks a verification route: a cached token, a local TapTap token or
 * the server, with the authorization and real-name dialogs as fallbacks. A "pass" result reaches
 * bindUser, which fetches the user anti config and checks playability. Most outcomes end in
 * notifyMessageInternal, which updates the shared flags isRunning and canPlay, records the
 * tracking event for the startup session and hands the code to the registered callbacks through
 * runOnMain. All state lives in this singleton: the weakly held activity, the session id, the user
 * identifier and the callback list.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.compliance.HealthReminderCallback
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.api.ConfigApi
import com.taptap.sdk.compliance.api.IdentityVerifyApi
import com.taptap.sdk.compliance.api.PaymentApi
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyInfo
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.LoginCertificate
import com.taptap.sdk.compliance.bean.LoginEntity
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.extensions.runOnMain
import com.taptap.sdk.compliance.model.NightModel
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.TapLoginModel
import com.taptap.sdk.compliance.model.TimingModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.compliance.widget.dialog.HealthReminderDialog
import com.taptap.sdk.compliance.widget.dialog.RealNameVerifyDialog
import com.taptap.sdk.compliance.widget.dialog.TapAuthorizationDialog
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapGeneralError
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonElement

object TapComplianceInternal {

    /**
     * Obtained through the service manager delegate and used only by sendDurationExtra, which
     * attaches the anti-addiction identifiers to app-duration logs.
     */
    private val openLogService: OpenLogService by ServiceManagerComponent.inject()

    /**
     * A single instance, so the unregister calls in unbindUser and unbindUserWithoutNotification
     * remove the same object that bindUser registers.
     */
    private val appLifecycleCallback by lazy {
        AppLifecycleCallback()
    }

    /**
     * Gate for enterGame and leaveGame. Only code 500 in notifyMessageInternal sets it to true.
     * Codes 1000, 1001, 1100 and 1200, the non-1095 reminder codes, and both unbind paths set it
     * back to false.
     */
    internal var canPlay = false

    /**
     * Assigned in startupWithTapTap. The WeakReference keeps this singleton from holding the
     * activity alive. If the activity is gone or startup never ran, showReminderDialog shows
     * nothing and the loading indicator is not hidden.
     */
    private var gameActivity: WeakReference<Activity>? = null

    /**
     * Set only in the authorization dialog's success path, when the success reports that OAuth was
     * not already authorized.
     */
    internal var isFirstUseTapRealName = false

    /**
     * Set when startupWithTapTap begins. Cleared by codes 500, 1000, 1001, 1030, 1050, 1095, 1100,
     * 1200 and 9002.
     */
    @Volatile
    internal var isRunning = false

    /**
     * Lets a minor's 500 be deferred. handleLoginSuccess sets it instead of dispatching, and
     * noticeGamePlayable later consumes it once and clears it.
     */
    private var noticeGameCanPlay = false

    /**
     * Selects the identity_verify_type tracking label, "manual_verify" when true and "fast_verify"
     * otherwise. Within this object it is only ever reset to false, by goTapFastAuth.
     */
    internal var isManuallyVerify = false

    var showSwitchAccount = false

    /**
     * When false, currentAgeLimit and userAgeRange always report -1, whatever the bound user's age
     * limit is.
     */
    var withUserAgeInfo = true

    var clientId = ""

    /**
     * Taken from userIdentity at startup. It is passed to the real-name dialog and sent as
     * anti_addict_user_identifier, and code 1000 clears it.
     */
    var userId = ""

    var regionType = RegionType.CN

    /**
     * Remembers the remind type of the last reminder dialog shown, so that showReminderDialog can
     * skip re-showing the same type while it is still visible. The starting value -1 differs from
     * every type used here.
     */
    private var currentRemindType = -1

    /**
     * Regenerated by each startupWithTapTap call, so every tracking event of one run shares the
     * same id.
     */
    internal var currentSessionId = ""

    /**
     * Registration skips duplicates. dispatchComplianceMessage and the first-login notice iterate
     * this list in registration order inside runOnMain.
     */
    internal val complianceCallbacks: MutableList<TapTapComplianceCallback> = mutableListOf()

    /**
     * Tries sources in a fixed order: a cached v2 token first, then a locally valid OAuth token,
     * and only then the server. The confirm button of the "waiting" dialogs calls this method
     * again, so the whole check can repeat.
     */
    internal fun checkUserIdentification(gameActivity: Activity) {
        val cachedAccessTokenV2 = TapComplianceSettings.getCachedAccessTokenV2()

        when {
            cachedAccessTokenV2.isNotEmpty() -> {
                logInfo("continue with cached access token v2")
                // The cached token is wrapped as a "pass" state, so it goes straight to bindUser
                // without a new verification request.
                handleVerifyResult(gameActivity, IdentityVerifyState("pass", cachedAccessTokenV2))
            }

            TapLoginModel.checkAccessTokenLocally() -> {
                logInfo("has local oauth access token")
                verifyWithTapToken(gameActivity)
            }

            else -> {
                logInfo("no local access token, fetch from server")
                verifyFromServer(gameActivity)
            }
        }
    }

    /**
     * Requires a bound user, no timing already running and canPlay true. Repeated calls therefore
     * bind timing at most once until it is unbound. It is called after each 500 dispatch path and
     * after the 1095 reminder is confirmed.
     */
    internal fun enterGame() {
        logInfo("enterGame: " +
                "current user=${UserModel.getCurrentUser()?.toString()}, " +
                "is timing=${TimingModel.isTiming()}, " +
                "can play=${canPlay}"
        )
        if (UserModel.getCurrentUser() != null && TimingModel.isTiming().not() && canPlay) {
            TimingModel.bind()
        }
    }

    /**
     * Shows the authorization dialog. Its result goes to one of three places: a verify error ends
     * the flow with CODE_UNDERAGE_ON_VERIFY_ERROR, an auth failure either opens the real-name
     * dialog or ends with CODE_UNDERAGE_ON_CANCEL, and success goes back to handleVerifyResult.
     */
    private fun goTapFastAuth(gameActivity: Activity) {
        logInfo("go tap fast auth")
        isManuallyVerify = false // 自动验证时置否
        // True only when TapTap reports a login but the local token check fails. For example,
        // logged in with an expired token gives true, and not logged in gives false.
        val isTapLoginWithInvalidToken =
                TapLoginModel.isTapLoggedIn() && !TapLoginModel.checkAccessTokenLocally()
        // A missing real-name config counts as manual auth disabled, so a failed authorization
        // then ends the flow instead of offering manual verification.
        val manualAuthEnable = TapComplianceSettings.getRealNameConfig()?.manualAuthEnable ?: false

        val authorizeDialog = TapAuthorizationDialog.newInstance(
                isTapLoginWithInvalidToken,
                manualAuthEnable,
                object : TapAuthorizationDialog.ActionListener {
                    override fun onVerifyError() {
                        logInfo("on verify error, notify message to client side and stop the compliance system")
                        notifyMessageInternal(TapComplianceCode.CODE_UNDERAGE_ON_VERIFY_ERROR)
                    }

                    // The failure message is ignored. The choice between the two outcomes depends
                    // only on manualAuthEnable, read when the dialog was created.
                    override fun onAuthFailed(msg: String?) {
                        if (manualAuthEnable) {
                            // 需要实名验证
                            showRealNameDialog(gameActivity)
                        } else {
                            // 不进行实名验证
                            notifyMessageInternal(TapComplianceCode.CODE_UNDERAGE_ON_CANCEL)
                        }
                    }

                    override fun onAuthSuccess(isOAuthAuthorized: Boolean, identityVerifyState: IdentityVerifyState) {
                        handleVerifyResult(gameActivity, identityVerifyState)
                        // The flag is assigned after handleVerifyResult returns, so anything
                        // handleVerifyResult runs synchronously still sees the earlier value.
                        if (!isOAuthAuthorized) {
                            isFirstUseTapRealName = true
                        }
                    }
                })

        if (!authorizeDialog.isAdded) {
            authorizeDialog.show(gameActivity.fragmentManager, "TapAuthorizationDialog")
        }
    }

    /**
     * Adults get 500, the duration extras and timing immediately. Minors only get
     * noticeGameCanPlay set, so the 500 waits for noticeGamePlayable. The first-login check is
     * separate and runs for both.
     */
    private fun handleLoginSuccess() {
        if (isAdult()) {
            // 登录成功
            dispatchComplianceMessage(500)
            sendDurationExtra()
            enterGame()
        } else {
            noticeGameCanPlay = true
        }
        // 是否为首次登录
        UserModel.getCurrentUser()?.userId?.let { userId ->
            if (!KVUtil.getBoolean(userId)) {
                runOnMain {
                    // 首次登录回调
                    complianceCallbacks.forEach {
                        it.onFirstLogin()
                    }
                }
                KVUtil.putBoolean(userId, true)
            }
        }
    }

    private fun handleRemindType(
            code: Int,
            extra: Map<String, Any>?,
            title: String,
            desc: String
    ) {
        // Maps the result code to a dialog type: 1030 gives 1003, 1050 gives 1001, and every other
        // code, 1095 included, gives 1004.
        val remindType = when (code) {
            1030 -> {
                1003
            }
            1050 -> {
                1001
            }
            else -> {
                1004
            }
        }

        var positiveText = "退出游戏"

        var reminderHealthCallback: HealthReminderCallback? = null
        // For 1095 the code itself is never dispatched. Only confirming the dialog dispatches 500
        // and starts timing. Every other code is dispatched at once with its extra, and canPlay is
        // cleared. For example, 1030 dispatches 1030, sets canPlay to false and shows type 1003
        // with no callback.
        when (code) {
            1095 -> {
                positiveText = "进入游戏"
                reminderHealthCallback = object : HealthReminderCallback {
                    override fun onConfirmClicked() {
                        dispatchComplianceMessage(500)
                        sendDurationExtra()
                        enterGame()
                    }
                }
            }
            else -> {
                dispatchComplianceMessage(code, extra)
                canPlay = false
            }
        }

        showReminderDialog(
                remindType,
                title,
                desc,
                positiveText = positiveText,
                reminderHealthCallback = reminderHealthCallback
        )
    }

    /**
     * An adult passes directly. For a minor, the remaining time decides the outcome. remainTime 0
     * or less gives 1030 with an alert built from the result. A positive value gives 500 first,
     * which sets canPlay and defers the minor's 500 dispatch, followed by 1095, whose dialog
     * confirm dispatches 500.
     */
    internal fun handleUnlimitedAge(result: CheckPlayResult) {
        if (UserModel.getCurrentUser()?.isAdult() == true) {
            // 直接放通
            notifyMessageInternal(500)
        } else {
            if (result.remainTime <= 0) {
                notifyMessageInternal(
                        code = 1030,
                        extra = TapComplianceSettings.generateAlertMessage(result.remainTime, result.title, result.description)
                )
            } else {
                notifyMessageInternal(500)
                notifyMessageInternal(
                        code = 1095,
                        extra = TapComplianceSettings.generateAlertMessage(result.remainTime, result.title, result.description)
                )
            }
        }
    }

    /**
     * Every verification failure that reaches this method reopens the authorization dialog, with
     * isManuallyVerify reset to false.
     */
    internal fun handleVerifyError(gameActivity: Activity) {
        logInfo("handle verify error")
        goTapFastAuth(gameActivity)
    }

    internal fun handleVerifyResult(gameActivity: Activity, result: IdentityVerifyState) {
        logInfo("handle verify result: result=$result")
        // "pass" binds the returned token. "waiting" shows reminder type 1002, whose cancel ends
        // the flow with CODE_PLAYING_TIME_LIMIT and whose confirm re-runs checkUserIdentification.
        // Any other state falls back to the authorization dialog.
        when (result.verifyState) {
            "pass" -> {
                result.accessToken.let {
                    bindUser(it)
                }
            }
            "waiting" -> {
                showReminderDialog(
                        remindType = 1002,
                        reminderHealthCallback = object : HealthReminderCallback {
                            override fun onCancelClicked() {
                                notifyMessageInternal(TapComplianceCode.CODE_PLAYING_TIME_LIMIT)
                            }

                            override fun onConfirmClicked() {
                                checkUserIdentification(gameActivity)
                            }
                        })
            }
            else -> goTapFastAuth(gameActivity)
        }
    }

    /**
     * Unlike enterGame, this does not check isTiming. It unbinds timing whenever a user is bound
     * and canPlay is true.
     */
    internal fun leaveGame() {
        logInfo("leaveGame: " +
                "current user=${UserModel.getCurrentUser()?.toString()}, " +
                "is timing=${TimingModel.isTiming()}, " +
                "can play=${canPlay}"
        )
        if (UserModel.getCurrentUser() != null && canPlay) {
            TimingModel.unbind()
        }
    }

    /**
     * One-shot: it acts only if handleLoginSuccess deferred a minor's 500, and it clears the flag
     * afterwards so a second call does nothing.
     */
    internal fun noticeGamePlayable() {
        if (noticeGameCanPlay) {
            dispatchComplianceMessage(500)
            sendDurationExtra()
            enterGame()
            noticeGameCanPlay = false
        }
    }

    /**
     * Reads userId and PlayLogModel.sessionId at the moment of the call, so whatever those fields
     * hold then is what gets attached.
     */
    private fun sendDurationExtra() {
        openLogService.setExtraAppDurationParams(
                mapOf(
                        Pair("anti_addict_user_identifier", TapComplianceInternal.userId),
                        Pair("anti_addict_session_id", PlayLogModel.sessionId)
                )
        )
    }

    /**
     * A "waiting" result here goes to showUnderReviewDialog, which offers only a confirm callback.
     * Every other state goes through handleVerifyResult. A failure reopens the authorization
     * dialog, so the user can move back and forth between the two dialogs.
     */
    internal fun showRealNameDialog(gameActivity: Activity) {
        val realNameVerifyDialog = RealNameVerifyDialog.newInstance(
                userId,
                actionListener = object : RealNameVerifyDialog.ActionListener {
                    override fun onAuthSuccess(identityVerifyState: IdentityVerifyState) {
                        if (identityVerifyState.verifyState == "waiting") {
                            //展示审核中提示（强提示）
                            showUnderReviewDialog(gameActivity)
                        } else {
                            handleVerifyResult(gameActivity, identityVerifyState)
                        }
                    }

                    override fun onAuthFailed(msg: String?) {
                        handleVerifyError(gameActivity)
                    }
                })

        if (!realNameVerifyDialog.isAdded) {
            realNameVerifyDialog.show(gameActivity.fragmentManager, "RealNameVerifyDialog")
        }
    }

    /**
     * Shows a reminder only while the weakly held activity is still available. Any existing dialog
     * is looked up by the shared tag "HealthReminderDialog".
     */
    private fun showReminderDialog(
            remindType: Int,
            title: String = "",
            desc: String = "",
            negativeText: String = "",
            positiveText: String = "",
            reminderHealthCallback: HealthReminderCallback? = null
    ) {
        gameActivity?.get()?.let { activity ->
            val reminderDialog =
                    activity.fragmentManager.findFragmentByTag("HealthReminderDialog") as? HealthReminderDialog
            // A new dialog is shown when the type changed, when no dialog exists or when the
            // existing one is not visible. For example, 1003 arriving while 1003 is visible is
            // skipped, along with its new title and callback, but 1004 arriving while 1003 is
            // visible replaces it.
            if (remindType != currentRemindType || null == reminderDialog || !reminderDialog.isVisible) {
                currentRemindType = remindType
                if (reminderDialog != null) {
                    // Remove the old instance if it exists otherwise you cant add another
                    reminderDialog.dismissAllowingStateLoss()
                }

                // Positional order here is positiveText then negativeText, the reverse of this
                // method's own parameter order.
                val fragment = HealthReminderDialog.newInstance(
                        remindType,
                        title,
                        desc,
                        positiveText,
                        negativeText,
                        reminderHealthCallback
                )
                if (!fragment.isAdded) {
                    fragment.show(activity.fragmentManager, "HealthReminderDialog")
                }
            }
        }
    }

    /**
     * Uses the activity passed in rather than the weak reference. Its tag "UnderReviewDialog"
     * keeps it out of showReminderDialog's lookup, and currentRemindType is not updated.
     */
    internal fun showUnderReviewDialog(gameActivity: Activity) {
        val fragment = HealthReminderDialog.newInstance(
                1002,
                reminderHealthCallback = object : HealthReminderCallback {
                    override fun onConfirmClicked() {
                        checkUserIdentification(gameActivity)
                    }
        })
        if (!fragment.isAdded) {
            fragment.show(gameActivity.fragmentManager, "UnderReviewDialog")
        }
    }

    /**
     * Resets the user, timing, canPlay and the lifecycle registration without dispatching any code
     * and without clearing cached tokens. bindUser uses it to start each bind from a clean state,
     * and switchAccount uses it before sending 1001.
     */
    private fun unbindUserWithoutNotification() {
        UserModel.unbindUser()
        TimingModel.unbind()
        canPlay = false
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(appLifecycleCallback)
    }

    /**
     * The steps run in order: reset, mark the token as "pass", cache it for the next automatic
     * login, then fetch the user anti config. Only after that fetch succeeds does checkPlayable
     * run, and its outcome arrives mostly as notifyMessageInternal codes. bindCallback can receive
     * onSuccess and later also onFail, if checkPlayable fails.
     */
    fun bindUser(accessToken: String, bindCallback: TapTapCallback<Any>? = null) {
        unbindUserWithoutNotification()
        val identityVerifyState = IdentityVerifyState(verifyState = "pass", accessToken = accessToken)
        UserModel.updateIdentifyState(identityVerifyState)

        // cache access token for auto login in the next time
        TapComplianceSettings.cacheAccessTokenV2(accessToken)

        fetchUserAntiConfig(identityVerifyState, object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState?) {
                bindCallback?.onSuccess(null)
                checkPlayable(object : TapTapCallback<Any> {
                    override fun onSuccess(data: Any?) {
                        // 获取当前 activity
                        val lifecycleCallback = TapActivityLifecycleTracker.getActivityLifecycleCallback()
                        val currentActivity = lifecycleCallback?.getCurrentActivity()
                        if (currentActivity != null) {
                            TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(appLifecycleCallback)
                            if (lifecycleCallback.isInActivityLifecycle()) {
                                // 如果当前 activity 处于生命周期中，开始上报时长
                                TapComplianceInternal.enterGame()
                            }
                        }
                    }

                    override fun onFail(error: TapGeneralError?) {
                        // 请求初始化失败
                        bindCallback?.onFail(error)
                    }
                })
            }

            // A config fetch failure goes through unbindUser, so the caller sees code 1000 and the
            // cached tokens of the current user are cleared before bindCallback is told of the
            // failure.
            override fun onFail(error: TapGeneralError?) {
                // 拉取配置信息失败, 则认为用户绑定失败
                unbindUser()
                bindCallback?.onFail(error)
            }

        })
    }

    /**
     * With no bound user it returns without invoking callback, so a caller waiting on the callback
     * gets no response.
     */
    fun checkPayment(gameActivity: Activity, amount: Int, callback: TapTapCallback<CheckPaymentResult>? = null) {
        if (UserModel.getCurrentUser() == null) return

        PaymentApi.checkPayment(amount, object : TapTapCallback<CheckPaymentResult> {
            override fun onSuccess(result: CheckPaymentResult?) {
                callback?.onSuccess(result)
            }

            override fun onFail(error: TapGeneralError?) {
                callback?.onFail(error)
            }

        })
    }

    /**
     * Returns an empty string when no user is bound.
     */
    fun getCurrentAccessToken() = UserModel.getCurrentUser()?.accessToken ?: ""

    // age limits 100 and 110 are reported as -1
    val currentAgeLimit get() = if (withUserAgeInfo) UserModel.getCurrentUser()?.ageLimit.let { if (it == 100 || it == 110) -1 else it ?: -1 } else -1
    /**
     * Same mapping as currentAgeLimit. For example, ageLimit 8 gives 8, 100 or 110 give -1, no
     * user gives -1, and withUserAgeInfo false gives -1 regardless.
     */
    val userAgeRange get() = if (withUserAgeInfo) UserModel.getCurrentUser()?.ageLimit.let { if (it == 100 || it == 110) -1 else it ?: -1 } else -1

    /**
     * Returns 0 when no user is bound.
     */
    fun getRemainingTime() = UserModel.getCurrentUser()?.remainTime ?: 0

    /**
     * The central result switch. Title and description come from the "title" and "description"
     * keys only when they hold Strings, and fall back to "" otherwise. Each code updates the
     * flags, dispatches and tracks in its own way, and every call, unknown codes included, ends by
     * hiding the loading indicator.
     */
    fun notifyMessageInternal(code: Int, extra: Map<String, Any>? = null) {
        val title = extra?.get("title") as? String
                ?: ""
        val desc = extra?.get("description") as? String
                ?: ""

        when (code) {
            500 -> {
                isRunning = false
                // canPlay is set before handleLoginSuccess so that the enterGame called inside it
                // passes its canPlay gate.
                canPlay = true
                handleLoginSuccess()
                ComplianceTracker.trackSuccess("startup",
                        currentSessionId,
                        mapOf("identity_verify_type" to (if (isManuallyVerify) "manual_verify" else "fast_verify")))
            }

            // canPlay is left unchanged here. handleRemindType clears it for 1030 and 1050 but not
            // for 1095.
            1030,
            1050,
            1095 -> {
                isRunning = false
                handleRemindType(code, extra, title, desc)
                ComplianceTracker.trackSuccess("startup",
                        currentSessionId,
                        mapOf("identity_verify_type" to (if (isManuallyVerify) "manual_verify" else "fast_verify")))
            }

            1100 -> {
                isRunning = false
                canPlay = false
                dispatchComplianceMessage(code)
                ComplianceTracker.trackSuccess("startup",
                        currentSessionId,
                        mapOf("identity_verify_type" to (if (isManuallyVerify) "manual_verify" else "fast_verify")))
            }

            // Unlike 1100, which is tracked as a success, 1200 is tracked as a failure with its
            // code and the dispatched extra.
            1200 -> {
                isRunning = false
                canPlay = false
                dispatchComplianceMessage(code, extra)
                ComplianceTracker.trackFail("startup",
                        currentSessionId,
                        mapOf("identity_verify_type" to (if (isManuallyVerify) "manual_verify" else "fast_verify")),
                        code,
                        "invalid client or network error")
            }

            1001 -> {
                isRunning = false
                canPlay = false
                // Sent before any identifier is cleared, so this duration log still carries the
                // current userId and session id.
                sendDurationExtra()
                dispatchComplianceMessage(code)
            }

            // 1000 clears userId and the play-log session before sendDurationExtra, so the
            // duration log gets empty identifiers.
            1000 -> {
                isRunning = false
                canPlay = false
                TapComplianceInternal.userId = ""
                PlayLogModel.sessionId = ""
                sendDurationExtra()
                dispatchComplianceMessage(code)
            }
            // Tracked as a cancel. canPlay is left unchanged.
            9002 -> {
                isRunning = false
                ComplianceTracker.trackCancel("startup",
                        currentSessionId,
                        mapOf("identity_verify_type" to (if (isManuallyVerify) "manual_verify" else "fast_verify")))
                dispatchComplianceMessage(code)
            }

            // unbindUser re-enters this method with 1000, which clears isRunning and hides the
            // loading indicator. The indicator is hidden again when control returns here.
            9001 -> unbindUser()
            else -> {
            }
        }

        runOnMain {
            gameActivity?.get()?.let {
                ComplianceUIHelper.hideLoading(it)
            }
        }
    }

    /**
     * Duplicates are detected with contains, that is by equality, so the same callback added twice
     * is delivered once.
     */
    @Synchronized
    fun registerComplianceCallback(complianceCallback: TapTapComplianceCallback) {
        if (!complianceCallbacks.contains(complianceCallback)) {
            complianceCallbacks.add(complianceCallback)
        }
    }

    /**
     * isRunning drops any call made while a check is in flight. A new startup can begin only after
     * a code that clears isRunning arrives.
     */
    fun startupWithTapTap(gameActivity: Activity, userIdentity: String) {
        if (isRunning) {
            logInfo("try startup failed, cause another check is running")
            return
        }
        isRunning = true
        currentSessionId = generateSessionId()
        ComplianceTracker.trackStart("startup", currentSessionId)
        TapComplianceInternal.gameActivity = WeakReference(gameActivity)
        logInfo("startup check anti-addiction")
        TapComplianceInternal.userId = userIdentity

        ComplianceUIHelper.showLoading(gameActivity)

        ConfigApi.fetchRealNameConfig(object : TapTapCallback<RealNameConfig> {
            override fun onSuccess(result: RealNameConfig?) {
                logInfo("fetch real name config success: config=${result}")
                // The config is stored even when it is null, in which case goTapFastAuth treats
                // manual auth as disabled.
                TapComplianceSettings.appComplianceOptions = result

                ComplianceUIHelper.hideLoading(gameActivity)
                checkUserIdentification(gameActivity)
            }

            override fun onFail(error: TapGeneralError?) {
                ComplianceUIHelper.hideLoading(gameActivity)
                // 获取配置信息失败，不给玩家玩
                notifyMessageInternal(TapComplianceCode.CODE_UNDERAGE_LOGIN_FAILED,
                        mapOf("error_message" to error?.message.toString()))
            }

        })
    }

    /**
     * Like checkPayment, it returns silently without invoking callback when no user is bound.
     */
    fun submitPayment(amount: Int, callback: TapTapCallback<JsonElement>? = null) {
        if (UserModel.getCurrentUser() == null) return

        PaymentApi.submitPayment(amount, object : TapTapCallback<JsonElement> {
            override fun onSuccess(result: JsonElement?) {
                callback?.onSuccess(result)
            }

            override fun onFail(error: TapGeneralError?) {
                callback?.onFail(error)
            }

        })
    }

    /**
     * Keeps the cached tokens, unlike unbindUser. It then sends 1001, which logs the duration
     * extras before the flags are cleared.
     */
    fun switchAccount() {
        unbindUserWithoutNotification()
        notifyMessageInternal(1001)
    }

    /**
     * Code 1000 is dispatched first, and it also empties userId and the play-log session id. Token
     * clearing reads the current user before UserModel.unbindUser is called. With no user bound,
     * no tokens are cleared.
     */
    fun unbindUser() {
        notifyMessageInternal(1000)

        // clear all cached token
        UserModel.getCurrentUser()?.userId?.let {
            TapComplianceSettings.clearAllCachedToken(it)
        }

        UserModel.unbindUser()
        TimingModel.unbind()
        canPlay = false
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(appLifecycleCallback)
    }

    /**
     * Removes by equality. Removing a callback that was never registered does nothing.
     */
    fun unregisterComplianceCallback(complianceCallback: TapTapComplianceCallback) {
        complianceCallbacks.remove(complianceCallback)
    }

    // 获取登录凭证
    private fun verifyWithTapToken(gameActivity: Activity) {
        // The certificate must carry a non-empty token of type "oauth_user_identifier". Anything
        // else, or a failed request, reopens the authorization dialog. If the later verify call
        // succeeds with a null state, nothing further is started.
        IdentityVerifyApi.getTokenWithTapToken(
                null,
                object : TapTapCallback<LoginCertificate> {
                    override fun onSuccess(result: LoginCertificate?) {
                        // 根据 TapToken 验证，必须返回 Access Token
                        if (result == null ||
                                result.token.isEmpty() ||
                                result.type != "oauth_user_identifier") {
                            // 无可用凭证, 同样开启快速验证
                            goTapFastAuth(gameActivity)
                            return
                        }

                        IdentityVerifyApi.identityVerifyWithCredential(
                                LoginEntity(
                                        type = result.type,
                                        token = result.token,
                                        isFromTapToken = true
                                ),
                                object : TapTapCallback<IdentityVerifyState> {
                                    override fun onSuccess(result: IdentityVerifyState?) {
                                        // 请求防沉迷验证成功
                                        result?.let {
                                            handleVerifyResult(gameActivity, it)
                                        }
                                    }

                                    override fun onFail(error: TapGeneralError?) {
                                        // 请求防沉迷验证失败
                                        handleVerifyError(gameActivity)
                                    }
                                })
                    }

                    override fun onFail(error: TapGeneralError?) {
                        // 获取登录凭证失败, 开启快速验证
                        goTapFastAuth(gameActivity)
                    }
                })
    }

    // 获取防沉迷验证信息
    private fun verifyFromServer(gameActivity: Activity) {
        IdentityVerifyApi.requestIdentityVerifyInfoRemotely(
                object : TapTapCallback<IdentityVerifyInfo> {
                    override fun onSuccess(result: IdentityVerifyInfo?) {
                        // forceShowView -1 or 0 opens the authorization dialog, and 1 forwards the
                        // returned state to handleVerifyResult. A null result, any other value or
                        // a null state starts no next step.
                        when (result?.forceShowView) {
                            -1, 0 -> {
                                // 开启快速验证
                                goTapFastAuth(gameActivity)
                            }

                            1 -> {
                                result?.identityVerifyState?.let {
                                    handleVerifyResult(gameActivity, it)
                                }
                            }
                        }
                    }

                    override fun onFail(error: TapGeneralError?) {
                        // 获取防沉迷验证信息失败, 开启快速验证
                        goTapFastAuth(gameActivity)
                    }
                }
        )
    }

    internal fun checkPlayable(bindCallback: TapTapCallback<Any>) {
        PlayLogModel.checkUserState(object : TapTapCallback<Int> {
            override fun onSuccess(result: Int?) {
                // Unlimited passes at once. Status success passes adults. For minors, both time
                // windows open binds timing, but the code stays CODE_AGE_OVER_16. When a window is
                // closed, an open timing window with a closed night window gives
                // CODE_NON_PLAYABLE_TIME, and a closed timing window gives CODE_OVER_ONE_HOUR. Any
                // other result fails bindCallback, with the result code, or -1 if it is null.
                when (result) {
                    TapComplianceCode.CODE_COMPLIANCE_CHECK_UNLIMITED -> {
                        // 不防沉迷放通
                        notifyMessageInternal(500)
                    }

                    TapComplianceCode.CODE_COMPLIANCE_CHECK_GET_STATUS_SUCCESS -> {
                        if (UserModel.getCurrentUser()?.isAdult() == true) {
                            // 直接放通
                            notifyMessageInternal(500)
                        } else {
                            var code = TapComplianceCode.CODE_AGE_OVER_16
                            if (TimingModel.isAvailableTime() && NightModel.isAvailableTime()) {
                                // 开始计时
                                TimingModel.bind()
                            } else {
                                code = if (TimingModel.isAvailableTime()) TapComplianceCode.CODE_NON_PLAYABLE_TIME else TapComplianceCode.CODE_OVER_ONE_HOUR
                            }
                            // Every minor outcome is tracked as a startup failure, the
                            // timing-bound case included, before its code goes to
                            // notifyMessageInternal.
                            ComplianceTracker.trackFail("startup",
                                    currentSessionId,
                                    mapOf("identity_verify_type" to (if (isManuallyVerify) "manual_verify" else "fast_verify")),
                                    code, "no card")
                            notifyMessageInternal(code)
                        }
                    }

                    else -> {
                        // 请求初始化失败
                        bindCallback.onFail(TapGeneralError(result ?: -1, ""))
                    }
                }
            }

            override fun onFail(error: TapGeneralError?) {
                bindCallback.onFail(error)
            }

        })
    }

    /**
     * False when no user is bound, so a missing user is handled like a minor.
     */
    private fun isAdult() = UserModel.getCurrentUser()?.isAdult() == true

    /**
     * The returned Job is not used by any caller here. Callbacks receive the code and extra in
     * registration order.
     */
    private fun dispatchComplianceMessage(code: Int, extra: Map<String, Any>? = null): Job {
        return runOnMain {
            complianceCallbacks.forEach {
                it.onCompliance(code, extra)
            }
        }
    }

    /**
     * Stores the fetched config, even when it is null, and then hands the caller the same state it
     * was given, unchanged. A failure passes the error straight through. A null callback simply
     * receives nothing.
     */
    private fun fetchUserAntiConfig(identityVerifyState: IdentityVerifyState, callback: TapTapCallback<IdentityVerifyState>?) {
        ConfigApi.fetchUserAntiConfig(object : TapTapCallback<UserAntiConfig> {
            override fun onSuccess(result: UserAntiConfig?) {
                // 拉取配置信息成功
                TapComplianceSettings.userAntiConfig = result
                callback?.onSuccess(identityVerifyState)
            }

            override fun onFail(error: TapGeneralError?) {
                // 拉取配置信息失败, 则认为用户绑定失败
                callback?.onFail(error)
            }

        })
    }
}
