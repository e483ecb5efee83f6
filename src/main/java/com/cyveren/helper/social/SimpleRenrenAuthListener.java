/*
 * Reacts to the end of a Renren authorization. A completion or a cancelled authorization gets a
 * toast, while a cancelled login gets only a log line. Each log line starts with flow, which tells
 * the callers apart.
 */
package com.cyveren.helper.social;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.cyveren.lib.util.Logger;
import com.renren.api.connect.android.view.RenrenAuthListener;

/**
 * Tells the user how a Renren authorization ended; callers override to go on from there.
 */
public class SimpleRenrenAuthListener implements RenrenAuthListener {

	private final Context context;
	/**
	 * Label put before each log line.
	 */
	private final String flow;

	public SimpleRenrenAuthListener(Context context, String flow) {
		this.context = context;
		this.flow = flow;
	}

	@Override
	public void onComplete(Bundle values) {
		Logger.e(flow + ": authorized");
		Toast.makeText(context, "人人网授权成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancelLogin() {
		Logger.e(flow + ": login cancelled");
	}

	@Override
	public void onCancelAuth(Bundle values) {
		Logger.e(flow + ": authorization cancelled");
		Toast.makeText(context, "人人网授权已取消", Toast.LENGTH_SHORT).show();
	}
}
