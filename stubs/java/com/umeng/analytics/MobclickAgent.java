package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK: each event is written to the log instead of being sent.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String event) {
		Log.i("MobclickAgent", event);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i("MobclickAgent", event + ": " + label);
	}

	public static void onEvent(Context context, String event, int count) {
		Log.i("MobclickAgent", event + " x" + count);
	}
}
