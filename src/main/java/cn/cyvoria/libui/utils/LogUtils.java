/*
 * Static pass-through to android.util.Log at debug and error level; the tag and message are passed
 * on unchanged.
 */
package cn.cyvoria.libui.utils;

import android.util.Log;

/**
 * Log calls of the libui package, sent to android.util.Log under the caller's tag.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
