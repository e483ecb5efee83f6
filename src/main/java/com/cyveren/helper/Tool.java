package com.cyveren.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyveren.helper.bean.ApkBeanList;
import com.cyveren.lib.util.Tools;

public class Tool {

	/**
	 * Opens the installed app that handles url; false when there is none.
	 */
	public static boolean openApp(Activity activity, String url) {
		if (Tools.isEmptyString(url)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			return false;
		}
		activity.startActivity(intent);
		return true;
	}

	/**
	 * Offers the app's download: its name, its description, and a button that opens its download
	 * address.
	 */
	public static AlertDialog getCustomeDialog(final Activity activity, final ApkBeanList.ApkBean apk) {
		return new AlertDialog.Builder(activity).setTitle(apk.name).setMessage(apk.description)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk.download_url)));
					}
				}).setNegativeButton("取消", null).create();
	}
}
