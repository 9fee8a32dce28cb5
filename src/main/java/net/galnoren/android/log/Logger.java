/*
 * Routes log output to Android's Log and to standard output. The inherited emit hooks write only
 * when debugEnabled or stdoutEnabled is set, both false by default. The static debug, warn and
 * error helpers write only when the inherited detailed flag is set.
 */
package net.galnoren.android.log;

import android.util.Log;

import net.galnoren.trace.TraceLogger;

/**
 * for Android
 */
public final class Logger extends TraceLogger {

	public static boolean debugEnabled = false;
	public static boolean stdoutEnabled = false;
	public static Logger instance = new Logger();
	
	private Logger() {
	}
	
	@Override
	protected void emit(String tag, String message) {
		if (debugEnabled)
			Log.d(tag, message);
		if (stdoutEnabled)
			System.out.println(message);
	}

	@Override
	protected void emit(String message) {
		// Untagged messages use the tag Stopwatch.
		emit("Stopwatch", message);
	}
	
	/**
	 * 
	 * @param tag string to be displayed at the beginning of this log
	 * @param message contents
	 */
	public static void debug(String tag, String message) {
		if (detailed)
			Log.d(tag, message);
	}
	
	public static void warn(String tag, String message) {
		if (detailed)
			Log.w(tag, message);
	}
	
	public static void error(String tag, String message) {
		if (detailed)
			Log.e(tag, message);
	}
}
