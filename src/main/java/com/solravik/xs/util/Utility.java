/*
 * Two logging helpers: one writes an info line to the Android log, the other prints "tag:msg" to
 * standard output.
 */
package com.solravik.xs.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Utility {

	public static void log(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before logging.
		Log.i(tag, String.valueOf(msg));
	}

	public static void system(String tag, String msg) {
		System.out.println(tag + ":" + msg);
	}
}
