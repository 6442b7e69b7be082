package com.sellalin.volunteer.jiguang

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.sellalin.volunteer.ui.volunteer.home.NoticeActivity

import org.jetbrains.anko.startActivity

/**
 * @Description:         接收推送通知消息
 */

class JGReceiver : JPushMessageReceiver() {
    private val TAG = "MyReceiver"
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.e(TAG, "[onMessage] $customMessage")
        // A custom message is logged before it is passed on, so it shows in the log even if
        // handling fails.
        processCustomMessage(context, customMessage)
    }

    override fun onRegister(context: Context?, registrationId: String) {
        Log.e(TAG, "[onRegister] $registrationId")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage) {
    }

    override fun onNotificationSettingsCheck(
        context: Context?,
        isOn: Boolean,
        source: Int
    ) {
        // This is the only callback that keeps the base class behaviour. The other overrides
        // replace it with empty bodies.
        super.onNotificationSettingsCheck(context, isOn, source)
    }

    override fun onMultiActionClicked(context: Context?, intent: Intent) {
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage) {
    }

    /**
     * 点击通知栏
     */
    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        try {
            // Any Throwable from the launch is caught and ignored, so tapping a notification never
            // crashes the receiver. The message itself is not passed to NoticeActivity. A receiver's
            // context is no activity, so the screen starts in a new task.
            context.startActivity(Intent(context, NoticeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Throwable) {

        }
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage) {
    }

    private fun processCustomMessage(context: Context, customMessage: CustomMessage) {
    }
}
