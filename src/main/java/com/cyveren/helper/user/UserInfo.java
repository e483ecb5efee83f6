package com.cyveren.helper.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyveren.webapi.bean.Bean;

/**
 * The user signed in to the recipe site, kept on the device; user_id 0 means nobody.
 */
public class UserInfo extends Bean {

	public int user_id;
	public String nick;

	private transient SharedPreferences prefs;

	public static UserInfo getInstance(Context context) {
		UserInfo user = new UserInfo();
		user.prefs = prefs(context);
		user.user_id = user.prefs.getInt("user_id", 0);
		user.nick = user.prefs.getString("nick", null);
		return user;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public boolean hasLogin() {
		return user_id != 0;
	}

	/**
	 * Keeps this user, as the web API answered a sign-in, as the one signed in.
	 */
	public void save(Context context) {
		prefs(context).edit().putInt("user_id", user_id).putString("nick", nick).commit();
	}

	public void delete() {
		prefs.edit().clear().commit();
		user_id = 0;
		nick = null;
	}
}
