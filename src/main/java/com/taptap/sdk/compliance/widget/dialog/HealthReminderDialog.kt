/*
 * Shows a non-cancelable reminder whose title, text and button labels fall back to defaults chosen
 * by remindType whenever the caller passes empty strings. newInstance stores the values in fields
 * before the dialog is shown, and onCreateView builds the view from them. Each button dismisses
 * the dialog before calling back, so the callback may show another dialog.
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
import com.taptap.sdk.compliance.HealthReminderCallback

/** A health reminder; remindType picks the default texts: 1001 play window, 1002 review, 1003 no time left, 1004 time left. */
class HealthReminderDialog : DialogFragment() {

    private var remindType = 0
    private var title = ""
    private var desc = ""
    private var positiveText = ""
    private var negativeText = ""
    private var callback: HealthReminderCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only the buttons close the reminder; back and outside touches do not.
        isCancelable = false
        val view = inflater.inflate(R.layout.tap_compliance_reminder, container, false)
        // 1001, 1002 and 1003 have their own default title and description; any other type gets
        // the general reminder text.
        val (defaultTitle, defaultDesc) = when (remindType) {
            1001 -> "当前时段无法游戏" to "根据国家相关规定，未成年人仅可在规定时段内进行游戏。"
            1002 -> "实名认证审核中" to "你的实名信息正在审核中，审核通过后即可进入游戏。"
            1003 -> "今日游戏时间已用完" to "根据国家相关规定，你今日的游戏时长已用完。"
            else -> "健康游戏提醒" to "请合理安排游戏时间，注意休息。"
        }
        // A non-empty title or description from newInstance wins over the default.
        view.findViewById<TextView>(R.id.tap_reminder_title)!!.text = title.ifEmpty { defaultTitle }
        view.findViewById<TextView>(R.id.tap_reminder_desc)!!.text = desc.ifEmpty { defaultDesc }
        view.findViewById<Button>(R.id.tap_reminder_positive)!!.apply {
            // Type 1002 gets a different default label from every other type.
            text = positiveText.ifEmpty { if (remindType == 1002) "刷新" else "确定" }
            setOnClickListener {
                // dismissAllowingStateLoss does not throw when a click lands after the activity
                // has saved its state.
                dismissAllowingStateLoss()
                callback?.onConfirmClicked()
            }
        }
        view.findViewById<Button>(R.id.tap_reminder_negative)!!.apply {
            text = negativeText.ifEmpty { "退出" }
            // Shown only for type 1002 or when negativeText is given: newInstance(1003) hides it,
            // newInstance(1002) shows it with the default label.
            visibility = if (negativeText.isNotEmpty() || remindType == 1002) View.VISIBLE else View.GONE
            setOnClickListener {
                dismissAllowingStateLoss()
                callback?.onCancelClicked()
            }
        }
        return view
    }

    companion object {
        fun newInstance(
                remindType: Int,
                title: String = "",
                desc: String = "",
                positiveText: String = "",
                negativeText: String = "",
                reminderHealthCallback: HealthReminderCallback? = null
        ) = HealthReminderDialog().also {
            it.remindType = remindType
            it.title = title
            it.desc = desc
            it.positiveText = positiveText
            it.negativeText = negativeText
            it.callback = reminderHealthCallback
        }
    }
}
