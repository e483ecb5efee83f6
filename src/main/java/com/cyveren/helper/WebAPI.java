package com.cyveren.helper;

import android.content.Context;

import com.cyveren.lib.net.Protocol;

public class WebAPI {

	/**
	 * Up to count apps of the exchange list, from the start-th on.
	 */
	public static Protocol getExchangeApkBean(Context context, int start, int count) {
		return new Protocol(context.getString(R.string.web_api_host) + "/apps?start=" + start
				+ "&count=" + count);
	}
}
