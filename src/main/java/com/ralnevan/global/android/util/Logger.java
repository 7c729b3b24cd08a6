/*
 * Thin wrapper over android.util.Log that drops messages whose level is switched off. Each level
 * has a static flag that is checked before every call. Verbose and debug start off and can be
 * turned on through their setters, while info, warn and error start on and have no setter here.
 */
package com.ralnevan.global.android.util;

import android.util.Log;

/**
 * Wrapper for logging operations.
 */
public final class Logger {

	private static boolean verboseEnabled = false;
	private static boolean debugEnabled = false;
	private static boolean infoEnabled = true;
	private static boolean warnEnabled = true;
	private static boolean errorEnabled = true;

	/**
	 * Does nothing; the other methods need no setup before use.
	 */
	public static void init() {
	}

	/**
	 * Exposes setting the level for debug messages. Default: false.
	 */
	public static void setDebugEnabled(boolean enable) {
		debugEnabled = enable;
	}
	
	/**
	 * Exposes setting the level for verbose messages. Default: false.
	 */
	public static void setVerboseEnabled(boolean enable) {
		verboseEnabled = enable;
	}	

	/**
	 * A disabled level skips the Log call, but the caller has already built the message string by
	 * then.
	 */
	public static void verbose(String tag, String msg) {
		if (verboseEnabled) {
			Log.v(tag, msg);
		}
	}

	public static void verbose(String tag, String msg, Throwable t) {
		if (verboseEnabled) {
			Log.v(tag, msg, t);
		}
	}	

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable t) {
		if (debugEnabled) {
			Log.d(tag, msg, t);
		}
	}

	public static void info(String tag, String msg) {
		if (infoEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (warnEnabled) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (errorEnabled) {
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable t) {
		if (errorEnabled) {
			Log.e(tag, msg, t);
		}
	}

	/**
	 * Short aliases that go through the same flags as verbose and error.
	 */
	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void info(String tag, String msg, Throwable t) {
		if (infoEnabled) {
			Log.i(tag, msg, t);
		}
	}

	public static void warn(String tag, String msg, Throwable t) {
		if (warnEnabled) {
			Log.w(tag, msg, t);
		}
	}
}
