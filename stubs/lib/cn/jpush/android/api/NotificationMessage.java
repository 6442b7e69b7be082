// Stand-in for the JPush SDK (cn.jpush), not served by any registry and a remote push service in any case: only the
// members this app calls. Nothing connects anywhere; pushes arrive as broadcasts, see JPushMessageReceiver.
package cn.jpush.android.api;

/** A notification shown in the status bar. */
public class NotificationMessage {

    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationTitle='" + notificationTitle
                + "', notificationContent='" + notificationContent + "', notificationExtras='" + notificationExtras + "'}";
    }
}
