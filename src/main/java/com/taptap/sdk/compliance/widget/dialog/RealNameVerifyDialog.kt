/*
 * Collects a name and ID number, sends them with the userId given to newInstance through
 * IdentityVerifyApi.verifyManually, and reports the outcome to the ActionListener. The dialog is
 * dismissed before every report, and only its buttons close it.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.cocos.game.R
import com.taptap.sdk.compliance.api.IdentityVerifyApi
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapGeneralError

/** Manual real-name verification: the player's name and ID card number go to the server. */
class RealNameVerifyDialog : DialogFragment() {

    interface ActionListener {
        fun onAuthSuccess(identityVerifyState: IdentityVerifyState)
        fun onAuthFailed(msg: String?)
    }

    private var userId = ""
    private var listener: ActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back and outside touches cannot close it; cancelling goes through the cancel button.
        isCancelable = false
        val view = inflater.inflate(R.layout.tap_compliance_real_name, container, false)
        view.findViewById<View>(R.id.tap_real_name_submit)!!.setOnClickListener {
            // Set before the request, so it is already true whatever the outcome.
            TapComplianceInternal.isManuallyVerify = true
            // Inputs are trimmed, so surrounding spaces are not sent.
            IdentityVerifyApi.verifyManually(
                    userId,
                    view.findViewById<EditText>(R.id.tap_real_name_name)!!.text.toString().trim(),
                    view.findViewById<EditText>(R.id.tap_real_name_id_card)!!.text.toString().trim(),
                    object : TapTapCallback<IdentityVerifyState> {
                        override fun onSuccess(result: IdentityVerifyState?) {
                            dismissAllowingStateLoss()
                            // A success with no state is reported as a failure with a null
                            // message.
                            if (result != null) listener?.onAuthSuccess(result) else listener?.onAuthFailed(null)
                        }

                        override fun onFail(exception: TapGeneralError?) {
                            dismissAllowingStateLoss()
                            listener?.onAuthFailed(exception?.message)
                        }
                    })
        }
        view.findViewById<View>(R.id.tap_real_name_cancel)!!.setOnClickListener {
            dismissAllowingStateLoss()
            // Cancelling is told apart from server failures only by the "cancel" message string.
            listener?.onAuthFailed("cancel")
        }
        return view
    }

    companion object {
        fun newInstance(userId: String, actionListener: ActionListener) = RealNameVerifyDialog().also {
            it.userId = userId
            it.listener = actionListener
        }
    }
}
