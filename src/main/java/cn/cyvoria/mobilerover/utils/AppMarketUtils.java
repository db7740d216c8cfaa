/*
 * getIntent builds the market view intent, and judge checks whether anything can resolve it. Call
 * judge before starting the intent, because startActivity throws ActivityNotFoundException when no
 * activity handles it.
 */
package cn.cyvoria.mobilerover.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens this app's page in an installed app market, e.g. to rate it.
 */
public class AppMarketUtils {

	/**
	 * A market://details intent for this app's package.
	 */
	public static Intent getIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}

	/**
	 * True when some installed activity can handle the intent, i.e. an app market is present.
	 */
	public static boolean judge(Context context, Intent intent) {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
