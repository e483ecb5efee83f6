package com.cyveren.helper.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyveren.lib.util.Logger;

/**
 * Stand-in for the QQ zone sign-in and share service, which is not rebuilt here: auth grants the
 * authorization at once and keeps it on the device; share posts nothing and says it is shared.
 */
public class QZone {

	public interface OAuthListener {
		void onFailed();

		void onCompelete();
	}

	private final Context context;
	private final SharedPreferences prefs;

	private QZone(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("qzone", Context.MODE_PRIVATE);
	}

	public static QZone getInstance(Context context) {
		return new QZone(context);
	}

	public boolean satisfyConditions() {
		return prefs.contains("token");
	}

	public void auth(OAuthListener listener) {
		prefs.edit().putString("token", "stand-in-" + System.currentTimeMillis()).commit();
		listener.onCompelete();
	}

	public void logout() {
		prefs.edit().clear().commit();
	}

	public void share(String title, String url, String summary, String comment, String imageUrl) {
		if (!satisfyConditions()) {
			Toast.makeText(context, "分享到QQ空间失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Logger.e("QZone share: " + title + " " + url + " " + summary + " " + comment + " " + imageUrl);
		Toast.makeText(context, "分享到QQ空间成功", Toast.LENGTH_SHORT).show();
	}
}
