package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renren.api.connect.android.view.RenrenAuthListener;
import com.renren.api.connect.android.view.RenrenWidgetListener;

/**
 * Stand-in for the Renren SDK's client, a sign-in and share service that is not rebuilt here:
 * authorize grants the permissions asked for at once and keeps the token on the device; a widget
 * dialog posts nothing and reports success while a token is held.
 */
public class Renren {

	private final SharedPreferences prefs;

	public Renren(String apiKey, String secret, String appId, Context context) {
		prefs = context.getSharedPreferences("renren_" + appId, Context.MODE_PRIVATE);
	}

	public boolean isAccessTokenValid() {
		return prefs.contains("access_token");
	}

	public boolean isSessionKeyValid() {
		return isAccessTokenValid();
	}

	public void authorize(Activity activity, String[] permissions, RenrenAuthListener listener) {
		String token = "stand-in-" + System.currentTimeMillis();
		prefs.edit().putString("access_token", token).commit();
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("scope", String.join(" ", permissions));
		listener.onComplete(values);
	}

	public void logout(Context context) {
		prefs.edit().clear().commit();
	}

	public void widgetDialog(Activity activity, Bundle params, RenrenWidgetListener listener, String action,
			int requestCode) {
		if (isAccessTokenValid()) {
			listener.onComplete(params);
		} else {
			listener.onError(params);
		}
	}

	/**
	 * The stand-in answers widgetDialog at once, so no activity result is left to deliver.
	 */
	public void widgetDialogCallback(int requestCode, int resultCode, Intent data) {
	}
}
