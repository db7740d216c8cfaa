/*
 * pay starts a new thread on each call and runs PayTask there with the given order string. It maps
 * the resultStatus field to the listener's state and passes the memo field as the reason. The
 * listener is read only when the result arrives; if none is set by then, the result is only
 * logged.
 */
package cn.cyvoria.mobilerover.pay.alipay;

import android.app.Activity;

import cn.cyvoria.mobilerover.utils.LogUtils;

import com.alipay.sdk.app.PayTask;

/**
 * Hands a server-signed Alipay order string to PayTask. PayTask blocks until the user is done,
 * so it runs on a worker thread, and the listener is called from that thread.
 */
public class MobilePay {
	private static final String TAG = "MobilePay";

	private Activity mActivity;
	private ResultListener mResultListener;

	public MobilePay(Activity activity) {
		mActivity = activity;
	}

	public void setResultListener(ResultListener listener) {
		mResultListener = listener;
	}

	public void pay(final String payInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				String result = payTask.pay(payInfo, true);
				LogUtils.d(TAG, "pay result: " + result);

				String status = getValue(result, "resultStatus");
				int state;
				// Trace: resultStatus={9000} gives 0 and {8000} gives 1. Any other value, or a
				// missing field (which reads as null), gives -1.
				if ("9000".equals(status)) {
					state = 0;
				} else if ("8000".equals(status)) {
					state = 1;
				} else {
					state = -1;
				}
				if (mResultListener != null) {
					mResultListener.onPayResult(state, getValue(result, "memo"));
				}
			}
		}).start();
	}

	/**
	 * Reads one value out of a result such as "resultStatus={9000};memo={...};result={...}".
	 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		String prefix = key + "={";
		int start = result.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		// Example: for key "memo" the prefix is "memo={", and the value runs to the next "}", or
		// to the end if there is none. A value that itself contains "}" is cut at that point.
		start += prefix.length();
		int end = result.indexOf("}", start);
		return end < 0 ? result.substring(start) : result.substring(start, end);
	}
}
