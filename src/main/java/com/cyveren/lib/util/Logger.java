/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.cyveren.lib.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "cyveren";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
