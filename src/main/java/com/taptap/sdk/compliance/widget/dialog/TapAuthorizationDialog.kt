/*
 * Runs a two-step real-name check from the dialog's confirm button. One IdentityVerifyApi call
 * turns the TapTap sign-in into a LoginCertificate, and a second verifies identity with that
 * certificate's type and token. Every outcome dismisses the dialog and then makes one
 * ActionListener call. newInstance sets the three fields, and onCreateView reads two of them to
 * pick its texts.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.cocos.game.R
import com.taptap.sdk.compliance.api.IdentityVerifyApi
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.LoginCertificate
import com.taptap.sdk.compliance.bean.LoginEntity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapGeneralError

/** Fast verification with the real-name info of the signed-in TapTap account; the other button declines it. */
class TapAuthorizationDialog : DialogFragment() {

    interface ActionListener {
        fun onVerifyError()
        /**
         * msg is "cancel" from the cancel button, a fixed not-verified text, or the token error's
         * message, which may be null.
         */
        fun onAuthFailed(msg: String?)
        fun onAuthSuccess(isOAuthAuthorized: Boolean, identityVerifyState: IdentityVerifyState)
    }

    private var isTapLoginWithInvalidToken = false
    /**
     * Only changes the cancel button's label to manual entry; its click still dismisses and
     * reports "cancel".
     */
    private var manualAuthEnable = false
    private var listener: ActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back presses and outside taps can't close it, so the player has to pick a button.
        isCancelable = false
        val view = inflater.inflate(R.layout.tap_compliance_authorization, container, false)
        view.findViewById<TextView>(R.id.tap_auth_message)!!.text =
                if (isTapLoginWithInvalidToken) "TapTap 登录已失效，请重新登录后授权实名信息" else "根据国家相关规定，进入游戏前需完成实名认证"
        view.findViewById<View>(R.id.tap_auth_confirm)!!.setOnClickListener { authorize() }
        view.findViewById<Button>(R.id.tap_auth_cancel)!!.apply {
            text = if (manualAuthEnable) "手动输入实名信息" else "取消"
            setOnClickListener {
                // dismissAllowingStateLoss doesn't throw if the activity has already saved its
                // state, which late network callbacks below may find.
                dismissAllowingStateLoss()
                listener?.onAuthFailed("cancel")
            }
        }
        return view
    }

    private fun authorize() {
        IdentityVerifyApi.getTokenWithTapToken(null, object : TapTapCallback<LoginCertificate> {
            override fun onSuccess(result: LoginCertificate?) {
                // A null certificate is handled like a failed token step: onFail(null) dismisses
                // and then calls onAuthFailed(null).
                val certificate = result ?: return onFail(null)
                IdentityVerifyApi.identityVerifyWithCredential(
                        LoginEntity(type = certificate.type, token = certificate.token, isFromTapToken = false),
                        object : TapTapCallback<IdentityVerifyState> {
                            override fun onSuccess(result: IdentityVerifyState?) {
                                dismissAllowingStateLoss()
                                // A null result or a verifyState of "fail" counts as an account
                                // without real-name info; any other state is passed on whole.
                                if (result != null && result.verifyState != "fail") listener?.onAuthSuccess(false, result)
                                else listener?.onAuthFailed("TapTap 账号未实名")
                            }

                            override fun onFail(exception: TapGeneralError?) {
                                dismissAllowingStateLoss()
                                // A failed verify request, unlike a "fail" verdict, sends the
                                // listener no message.
                                listener?.onVerifyError()
                            }
                        })
            }

            override fun onFail(exception: TapGeneralError?) {
                dismissAllowingStateLoss()
                listener?.onAuthFailed(exception?.message)
            }
        })
    }

    companion object {
        fun newInstance(isTapLoginWithInvalidToken: Boolean, manualAuthEnable: Boolean, actionListener: ActionListener) =
                TapAuthorizationDialog().also {
                    it.isTapLoginWithInvalidToken = isTapLoginWithInvalidToken
                    it.manualAuthEnable = manualAuthEnable
                    it.listener = actionListener
                }
    }
}
