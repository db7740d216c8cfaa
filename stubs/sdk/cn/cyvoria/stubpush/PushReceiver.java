// Stand-in for a push-service SDK (none is served by a package registry, and the app imports
// none). Here: the base of the app's push receiver; it unpacks the two broadcasts PushManager
// sends (the channel id once started, and each pushed message) into onBind and onMessage.
package cn.cyvoria.stubpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "cn.cyvoria.stubpush.action.BIND";
    public static final String ACTION_MESSAGE = "cn.cyvoria.stubpush.action.MESSAGE";
    static final String EXTRA_CHANNEL_ID = "channelId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DESCRIPTION = "description";
    static final String EXTRA_CUSTOM_CONTENT = "customContent";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }

    /** The push service is started and reachable under channelId. */
    public abstract void onBind(Context context, String channelId);

    /** A message was pushed to this device. */
    public abstract void onMessage(Context context, String title, String description,
            String customContent);
}
