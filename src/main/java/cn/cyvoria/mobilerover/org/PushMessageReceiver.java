/*
 * Connects the push library's callbacks to the app. onBind saves the channel id in AppContext, and
 * when a user is logged in it also sends the id to the server through NetWorkRequest. onMessage
 * sets the shared new-message flag and broadcasts the title, description and custom content to
 * this package only. The id is saved even when no user is logged in, so it stays available in
 * AppContext.
 */
package cn.cyvoria.mobilerover.org;

import android.content.Context;
import android.content.Intent;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.stubpush.PushReceiver;

/**
 * Receives the push service's channel id and its messages. The channel id is stored and, for a
 * logged-in user, bound on the server so that messages reach this device. A message raises the
 * new-message flag and tells open screens through ACTION_MESSAGE_ARRIVED.
 */
public class PushMessageReceiver extends PushReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onBind(Context context, String channelId) {
		LogUtils.d(TAG, "onBind channelId: " + channelId);
		// Saved before the login check, so the id is kept whatever the login state.
		AppContext.setBaiduChannelId(channelId);
		if (AppContext.getInstance().isLogin()) {
			// The application context is passed, so the request is not tied to the receiver's own
			// context.
			NetWorkRequest.bindBaiduPush(context.getApplicationContext(), channelId,
					new CyvoRiaResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Object obj) {
							LogUtils.d(TAG, "bindBaiduPush ok");
						}

						@Override
						public void onError(int errCode, String errMsg) {
							// A failed bind is only logged; nothing here retries it.
							LogUtils.e(TAG, "bindBaiduPush errCode: " + errCode + ", " + errMsg);
						}
					});
		}
	}

	@Override
	public void onMessage(Context context, String title, String description, String customContent) {
		LogUtils.d(TAG, "onMessage title: " + title + ", description: " + description);
		// The flag is set whether or not a screen is listening, so the new message can still be
		// noticed later.
		AppContext.setNewMsgFlag(true);
		Intent intent = new Intent(MRIntents.ACTION_MESSAGE_ARRIVED);
		intent.putExtra(MRConstants.MSG_TITLE, title);
		intent.putExtra(MRConstants.MSG_DESCRIPTION, description);
		intent.putExtra(MRConstants.MSG_CUSTOMCONTENT, customContent);
		// Limiting the broadcast to this package keeps other apps from receiving the message text.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
