/*
 * Sends log lines to android.util.Log. Debug and verbose lines pass only while the static switch D
 * is true, and errors always pass under the shared tag.
 */
package com.garrobex.mobile.core.logging;

import android.util.Log;

/**
 * Logs through android.util.Log; debug and verbose lines only while D is on.
 */
public class Logger {

	private static final String TAG = "garrobex";

	/**
	 * Mutable and static, so one assignment turns debug and verbose output on or off for every
	 * caller at once.
	 */
	public static boolean D = false;

	public static void d(String tag, String msg) {
		if (D) Log.d(tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (D) Log.v(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
