package com.cyveren.lib.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time; showing a new one closes the last.
 */
public class Common {

	private static ProgressDialog progress;

	public static void showProgress(Context context, String title, String message) {
		dismissProgress();
		progress = ProgressDialog.show(context, title, message);
	}

	public static void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
}
