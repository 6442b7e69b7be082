// Stand-in for the JPush SDK (cn.jpush), not served by any registry and a remote push service in any case: only the
// members this app calls. Nothing connects anywhere; pushes arrive as broadcasts, see JPushMessageReceiver.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/**
 * Dispatches the push broadcasts it receives (actions and extras named in JPushInterface) to the callbacks below,
 * which do nothing unless overridden.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case JPushInterface.ACTION_MESSAGE_RECEIVED:
                onMessage(context, customMessage(intent));
                break;
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
                onNotifyMessageArrived(context, notificationMessage(intent));
                break;
            case JPushInterface.ACTION_NOTIFICATION_OPENED:
                onNotifyMessageOpened(context, notificationMessage(intent));
                break;
            case JPushInterface.ACTION_NOTIFICATION_DISMISSED:
                onNotifyMessageDismiss(context, notificationMessage(intent));
                break;
            case JPushInterface.ACTION_NOTIFICATION_CLICK_ACTION:
                onMultiActionClicked(context, intent);
                break;
            case JPushInterface.ACTION_REGISTRATION_ID:
                onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
                break;
            case JPushInterface.ACTION_CONNECTION_CHANGE:
                onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
                break;
            default:
                break;
        }
    }

    private static CustomMessage customMessage(Intent intent) {
        CustomMessage message = new CustomMessage();
        message.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        message.title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
        message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        message.contentType = intent.getStringExtra(JPushInterface.EXTRA_CONTENT_TYPE);
        message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        return message;
    }

    private static NotificationMessage notificationMessage(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
        message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        return message;
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    /**
     * No action that onReceive handles leads to onCommandResult or onNotificationSettingsCheck, so
     * overrides of these two never run in this stub, while the JPush SDK calls them itself.
     */
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }
}
