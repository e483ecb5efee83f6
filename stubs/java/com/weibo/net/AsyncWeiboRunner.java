package com.weibo.net;

import java.io.IOException;

/**
 * Stand-in for the Weibo SDK's asynchronous runner: only the listener of its requests is used.
 */
public class AsyncWeiboRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
