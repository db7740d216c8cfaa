/*
 * Logs a QQ share outcome at debug level, or at error level with the SDK's error code and message.
 * It keeps no state, so one instance can serve any number of shares.
 */
package cn.cyvoria.mobilerover.org.qq;

import cn.cyvoria.mobilerover.utils.LogUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Listener for a QQ share. It has no screen to report to, so it only logs the outcome.
 */
public class BaseUiListener implements IUiListener {
	private static final String TAG = "BaseUiListener";

	@Override
	public void onComplete(Object response) {
		// The response is printed through its string form.
		LogUtils.d(TAG, "QQ share complete: " + response);
	}

	@Override
	public void onError(UiError e) {
		LogUtils.e(TAG, "QQ share error " + e.errorCode + ": " + e.errorMessage);
	}

	@Override
	public void onCancel() {
		LogUtils.d(TAG, "QQ share cancelled");
	}
}
