/*
 * Sets a listener on the update agent and then forces an update check, so the listener is already
 * in place before any result arrives. Only the no-update and timeout statuses raise a short toast;
 * every other status is left to the agent.
 */
package cn.cyvoria.mobilerover.org.umeng;

import android.content.Context;
import android.widget.Toast;

import cn.cyvoria.mobilerover.R;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

/**
 * The settings screen's "check for update". When there is an update the agent shows its own
 * dialog; otherwise the user is told the outcome.
 */
public class UMengUtils {

	public static void UmengUpdate(final Context context) {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus) {
				switch (updateStatus) {
				case UmengUpdateAgent.STATUS_NO_UPDATE:
					// The toast uses the context passed in, so that context is still needed when
					// the result comes back.
					Toast.makeText(context, R.string.text_update_no_update, Toast.LENGTH_SHORT).show();
					break;
				case UmengUpdateAgent.STATUS_TIMEOUT:
					Toast.makeText(context, R.string.text_update_timeout, Toast.LENGTH_SHORT).show();
					break;
				// Other statuses, an available update among them, show no toast here.
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(context);
	}
}
