/*
 * Records the application context in onCreate and serves typed reads and writes of one private
 * preferences file by key. Every static call fetches the preferences through sContext, so none may
 * run before onCreate.
 */
package cn.cyvoria.mobilerover.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the application class. Besides the Application itself it offers a small static key/value
 * store (get/set) kept in the app's private SharedPreferences, usable from anywhere once onCreate
 * has run.
 */
public class BaseApplication extends Application {

	private static final String PREF_NAME = "mobilerover.pref";

	/**
	 * Null until onCreate runs.
	 */
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}

	private static SharedPreferences getPreferences() {
		// Fetched on each call; Android returns the same instance for the same file name.
		return sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void set(String key, int value) {
		// apply() updates memory at once and writes to disk in the background, so a following get
		// already sees the value.
		getPreferences().edit().putInt(key, value).apply();
	}

	public static void set(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static void set(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	/**
	 * Reading a key stored with another type throws ClassCastException, e.g. get("k", 0) after
	 * set("k", "x").
	 */
	public static int get(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static boolean get(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static String get(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}
}
