/*
 * Sends info, debug and error messages to the Android log. This only happens when the static
 * enabled flag is true, and it starts out false.
 */
package com.talverio.util;

import android.util.Log;

public class LogUtil {
	private static boolean enabled = false;
	private static String logTag = "LogUtil";

	public static void info(String tag, String msg) {
		printLog(enabled, Log.INFO, tag, msg);
	}
	
	public static void debug(String tag, String msg) {
		printLog(enabled, Log.DEBUG, tag, msg);
	}
	
	public static void error(String tag, String msg) {
		printLog(enabled, Log.ERROR, tag, msg);
	}
	
	private static void printLog(boolean enabled, int logType, String tag, String msg) {
		
		if (enabled) {
			Log.println(logType, tag, msg);
		}
	}
}
