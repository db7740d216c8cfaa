/*
 * Installs itself as the process-wide default handler for uncaught exceptions. When a thread dies,
 * it first records the crash and then hands the exception to whatever handler was the default
 * before init. init must run before any crash arrives, because saveCrashInfo needs the Context it
 * stores. getInstance keeps one handler for the whole process.
 */
package cn.cyvoria.mobilerover;

import android.content.Context;

import cn.cyvoria.mobilerover.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches exceptions no thread handled: logs the stack trace, writes it to a file in the app's
 * private "crash" directory, then passes the exception on to the handler that was installed before.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppCrashHandler";

	private static AppCrashHandler sInstance;

	private Context mContext;
	/**
	 * The default handler found at init; when it is null the crash is only recorded and nothing
	 * else runs.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppCrashHandler() {
	}

	public static synchronized AppCrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new AppCrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The crash is written before chaining, because the previous handler may end the process.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		// The record starts with a line such as "thread: main", followed by the full stack trace
		// including its causes.
		String info = "thread: " + thread.getName() + "\n" + sw.toString();
		LogUtils.e(TAG, info);
		FileWriter writer = null;
		try {
			File dir = mContext.getDir("crash", Context.MODE_PRIVATE);
			// Each crash gets its own file named crash-<millis>.log, so earlier records are never
			// overwritten.
			writer = new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			writer.write(info);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
			}
		}
	}
}
