// Stand-in for the Umeng update SDK (com.umeng.update), which no package registry serves.
// There is no update server here: forceUpdate always answers STATUS_NO_UPDATE to the listener.
// Settings and calls are kept in static fields for tests.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static final int STATUS_NO_UPDATE = 1;
    public static final int STATUS_TIMEOUT = 3;

    public static volatile boolean updateOnlyWifi = true;
    public static volatile int forceUpdateCount;

    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** Checks for an update now, whatever the network. */
    public static void forceUpdate(Context context) {
        forceUpdateCount++;
        if (sListener != null) {
            // This stub answers at once with no update; the real agent asks Umeng's update server
            // and answers later.
            sListener.onUpdateReturned(STATUS_NO_UPDATE);
        }
    }
}
