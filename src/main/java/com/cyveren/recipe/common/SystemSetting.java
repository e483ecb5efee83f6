package com.cyveren.recipe.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The user's settings, kept on the device.
 */
public class SystemSetting {

	private final Context context;
	private final SharedPreferences prefs;

	private SystemSetting(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public static SystemSetting getInstance(Context context) {
		return new SystemSetting(context);
	}

	/**
	 * The recipe text size; negative when none was saved.
	 */
	public int getTextSize() {
		return prefs.getInt("text_size", -1);
	}

	public void setTextSize(int size) {
		prefs.edit().putInt("text_size", size).commit();
	}

	/**
	 * Whether pictures may be downloaded; when not, only cached ones show.
	 */
	public boolean downloadPicture() {
		return prefs.getBoolean("download_picture", true);
	}

	public void showNotDownPictureToast() {
		if (!downloadPicture()) {
			Toast.makeText(context, "当前设置为不下载图片", Toast.LENGTH_SHORT).show();
		}
	}
}
