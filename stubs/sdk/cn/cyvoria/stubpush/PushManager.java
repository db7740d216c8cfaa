// Stand-in for a push-service SDK (none is served by a package registry, and the app imports
// none). There is no push server here: startWork gives this install a channel id (kept in its
// own preferences) and hands it to the app's PushReceiver as a broadcast; push() is how a test
// (playing the server) delivers a message to the app's receiver, also as a broadcast.
package cn.cyvoria.stubpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    public static volatile String lastApiKey;
    public static volatile int startCount;

    public static void startWork(Context context, String apiKey) {
        lastApiKey = apiKey;
        startCount++;
        Intent intent = new Intent(PushReceiver.ACTION_BIND);
        intent.putExtra(PushReceiver.EXTRA_CHANNEL_ID, getChannelId(context));
        send(context, intent);
    }

    /** The channel id of this install; made on first use. */
    public static String getChannelId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("stubpush", Context.MODE_PRIVATE);
        String id = sp.getString("channelId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("channelId", id).apply();
        }
        return id;
    }

    public static void push(Context context, String title, String description,
            String customContent) {
        Intent intent = new Intent(PushReceiver.ACTION_MESSAGE);
        intent.putExtra(PushReceiver.EXTRA_TITLE, title);
        intent.putExtra(PushReceiver.EXTRA_DESCRIPTION, description);
        intent.putExtra(PushReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
