/*
 * One static call starts push work under PUSH_API_KEY. It returns nothing, and its results arrive
 * later and asynchronously through the receiver.
 */
package cn.cyvoria.mobilerover.org;

import android.content.Context;

import cn.cyvoria.stubpush.PushManager;

/**
 * Starts the push service. Once it runs, it hands its channel id to PushMessageReceiver.
 */
public class ServiceManager {
	public static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";

	public static void startService(Context context) {
		PushManager.startWork(context, PUSH_API_KEY);
	}
}
