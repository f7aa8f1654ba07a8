/*
 * Routes tagged messages to standard output or to Android's error log, depending on two static
 * flags. debugPrint prints only when loggingEnabled and debugMode are both set, logWithClassName
 * uses the object's class name as the tag, logError prints in debug mode and otherwise calls
 * Log.e, and logMessage prints only in debug mode. The short aliases at the end forward to these
 * methods.
 */
package app.util;

import android.util.Log;

@SuppressWarnings("unused")
public class DebugLog {
	public static boolean loggingEnabled = true;
	/**
	 * Defaults to false, so debug-level output stays off until a caller sets it.
	 */
	public static boolean debugMode;

	public static void debugPrint(String outputTag, String outputMessage) {
		if (loggingEnabled && debugMode) {
			System.out.println(outputTag + ":" + (null == outputMessage ? "" : outputMessage));
		}
	}

	public static void logWithClassName(Object object, String message) {
		if (loggingEnabled) {
			if (DebugLog.debugMode) {
				// object must be non-null, since its class name is read here.
				System.out.println(object.getClass().getName() + ":" + (null == message ? "" : message));
			} else {
				String label = object.getClass().getName();
			}
		}
	}

	public static void logTagPrefix(String tag, String message) {
		String label = "DebugUtils" + tag;
	}

	public static void logError(final String tag, final String message) {
		String outputMessage = message;
		if (DebugLog.debugMode) {
			System.out.println(tag + ":" + (null == message ? "" : message));
		} else {
			// String concatenation turns a null message into the text "null" before it reaches
			// Log.e.
			outputMessage = "" + message;
			Log.e(tag, outputMessage);
		}
	}

	public static void logSilently(String tag, String message) {

	}

	public static void logTagPrefixOnly(String tag, String message) {
		String label = "DebugUtils" + tag;
	}

	public static void logMessage(String tag, String message) {
		String label = tag;
		if (DebugLog.debugMode) {
			System.out.println(label + ":" + (null == message ? "" : message));
		} else {
			message = "" + message;
		}
	}

	// The other names callers use: debug-level ones print like debugPrint, errors like logError,
	// warnings like logMessage.
	public static void d(String tag, String message) { debugPrint(tag, message); }
	public static void i(String tag, String message) { debugPrint(tag, message); }
	public static void debug(String tag, String message) { debugPrint(tag, message); }
	public static void info(String tag, String message) { debugPrint(tag, message); }
	public static void log(String tag, String message) { debugPrint(tag, message); }
	public static void logInfo(String tag, String message) { debugPrint(tag, message); }
	public static void e(String tag, String message) { logError(tag, message); }
	public static void w(String tag, String message) { logMessage(tag, message); }
	public static void warn(String tag, String message) { logMessage(tag, message); }
	public static void warning(String tag, String message) { logMessage(tag, message); }
}
