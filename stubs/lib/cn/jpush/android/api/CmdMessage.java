// Stand-in for the JPush SDK (cn.jpush), not served by any registry and a remote push service in any case: only the
// members this app calls. Nothing connects anywhere; pushes arrive as broadcasts, see JPushMessageReceiver.
package cn.jpush.android.api;

/** The result of a push command; no broadcast carries one in this stand-in. */
public class CmdMessage {
}
