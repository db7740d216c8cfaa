/*
 * Subclasses get onNoDoubleClick only when more than MIN_CLICK_DELAY_TIME milliseconds of elapsed
 * real time have passed since the last accepted click.
 */
package cn.cyvoria.mobilerover.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within a second of the last accepted one, so a
 * double tap opens a screen only once.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY_TIME = 1000;

	/** Set so that the very first click always passes. */
	private long mLastClickTime = -MIN_CLICK_DELAY_TIME - 1;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// Rejected clicks don't update the time, so taps every 600 ms are accepted at 0, 1200 and
		// 2400.
		if (now - mLastClickTime > MIN_CLICK_DELAY_TIME) {
			mLastClickTime = now;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
