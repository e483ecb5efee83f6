package com.cyveren.recipe.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The progress dialog of lib.util.Common, and the app's own shortcuts.
 */
public class Common extends com.cyveren.lib.util.Common {

	public static void goSmsActivity(String body, Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
