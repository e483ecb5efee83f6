package com.cyveren.helper.social;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Sina Weibo token that WeiboHelper takes, kept on the device, and the user it belongs to.
 */
public class SinaWeibo {

	public static String userId;

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE);
	}

	public static boolean isTokenCorrect(Context context) {
		return prefs(context).contains("token");
	}

	public static void deleteToken(Context context) {
		prefs(context).edit().clear().commit();
		userId = null;
	}
}
