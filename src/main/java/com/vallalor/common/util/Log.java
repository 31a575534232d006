package com.vallalor.common.util;

/** API for sending log output.
 *  Consider use this logger instead of the Android one, because you can add swtich to enable/disable logging easily. */
public final class Log {
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;

	/**
	 * On by default. The flag is static, so setDebug affects every caller in the process.
	 */
	private static boolean sDebug = true;

	private Log() {}

	/**
	 * Every level, ERROR included, is dropped while debugging is off.
	 */
	public static void v(String tag, String msg) {
		if (sDebug) {			
			log(VERBOSE, tag, msg, null);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (sDebug) {
			log(VERBOSE, tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			log(DEBUG, tag, msg, null);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (sDebug) {
			log(DEBUG, tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (sDebug) {
			log(INFO, tag, msg, null);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (sDebug) {
			log(INFO, tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (sDebug) {
			log(WARN, tag, msg, null);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (sDebug) {
			log(WARN, tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (sDebug) {
			log(ERROR, tag, msg, null);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sDebug) {
			log(ERROR, tag, msg, tr);
		}
	}

	/**
	 * Takes effect for all later calls from any class, including error logging.
	 */
	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	/**
	 * Forwards a message to the Android logger with the matching priority.
	 * 
	 * @param logType Type of log output
	 * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	private static void log(int logType, String tag, String msg, Throwable tr) {
		// Levels outside 1..5 fall back to INFO. tr is null for the two-argument overloads.
		switch (logType) {
			case VERBOSE:
				android.util.Log.v(tag, msg, tr);
				break;
			case DEBUG:
				android.util.Log.d(tag, msg, tr);
				break;
			case INFO:
				android.util.Log.i(tag, msg, tr);
				break;
			case WARN:
				android.util.Log.w(tag, msg, tr);
				break;
			case ERROR:
				android.util.Log.e(tag, msg, tr);
				break;
			default:
				android.util.Log.i(tag, msg, tr);
				break;
		}
	}

	/** Handy function to get a loggable stack trace from a Throwable.
	 * @param tr An exception to log */
	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}
}
