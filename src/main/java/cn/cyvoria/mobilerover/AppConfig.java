/*
 * Stores the app's key-value settings in one properties file inside the private "config"
 * directory. getAppConfig hands out one shared instance bound to the last Context passed in. get
 * loads the whole file into a new Properties object. Each setter, and remove, loads that copy,
 * changes it and rewrites the file through setProps. Nothing is cached between calls, so
 * concurrent writers can overwrite each other's changes.
 */
package cn.cyvoria.mobilerover;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Application properties (login user, flags, caches), kept as a properties file in the app's
 * private storage so they survive a restart of the process. Every call reads the file; every
 * change writes it back whole.
 */
public class AppConfig {

	private static final String APP_CONFIG = "config";

	/**
	 * The one shared instance; it is replaced whenever getAppConfig receives a different Context.
	 */
	private static AppConfig appConfig;

	private Context mContext;

	public static AppConfig getAppConfig(Context context) {
		// The check compares references, so another Context of the same app also builds a new
		// instance, and both instances still read and write the same file.
		if (appConfig == null || appConfig.mContext != context) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	private File getFile() {
		// getDir returns the "config" directory under the app's private data, which Android names
		// app_config, and creates it if needed; the file inside also has the name config.
		File dir = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
		return new File(dir, APP_CONFIG);
	}

	/**
	 * An absent or unreadable file gives empty properties.
	 */
	public Properties get() {
		Properties props = new Properties();
		File file = getFile();
		if (!file.exists()) {
			return props;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			props.load(fis);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
			}
		}
		return props;
	}

	public String get(String key) {
		// Gives null when the key is absent, including when the file does not exist yet.
		return get().getProperty(key);
	}

	private void setProps(Properties props) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getFile());
			// FileOutputStream empties the file before store writes every entry, so the file
			// always holds exactly the merged set.
			props.store(fos, null);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Merges ps into the stored properties.
	 */
	public void set(Properties ps) {
		Properties props = get();
		// For a key present in both, the value from ps replaces the stored one.
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		// Properties rejects null keys and values, so a null here throws before anything is
		// written.
		props.setProperty(key, value);
		setProps(props);
	}

	public void remove(String... key) {
		Properties props = get();
		for (String k : key) {
			// Keys that are not stored are ignored, and the file is rewritten either way.
			props.remove(k);
		}
		setProps(props);
	}
}
