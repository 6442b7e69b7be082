// Stand-in for the JPush SDK (cn.jpush), not served by any registry and a remote push service in any case: only the
// members this app calls. Nothing connects anywhere; pushes arrive as broadcasts, see JPushMessageReceiver.
package cn.jpush.android.api;

/** A custom (in-app) message. */
public class CustomMessage {

    public String messageId;
    public String title;
    public String message;
    public String contentType;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
