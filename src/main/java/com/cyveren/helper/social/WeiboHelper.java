package com.cyveren.helper.social;

import android.content.Context;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the Sina Weibo sign-in and share service, which is not rebuilt here: a token is
 * granted at once and kept by SinaWeibo; a status is checked (its text, the image file it
 * carries) and answered as posted, without being sent anywhere.
 */
public class WeiboHelper {

	public interface RequestTokenListener {
		void onCompleted();

		void onFailed();
	}

	public interface RequestUserInfoListener {
		void onCompleted(String json);

		void onFailed();
	}

	public static void reqAccessToken(Context context, RequestTokenListener listener) {
		SinaWeibo.userId = "stand-in-user";
		SinaWeibo.prefs(context).edit().putString("token", "stand-in-" + System.currentTimeMillis())
				.putString("uid", SinaWeibo.userId).commit();
		listener.onCompleted();
	}

	public static void getUserInfo(Context context, String uid, RequestUserInfoListener listener) {
		if (SinaWeibo.isTokenCorrect(context) && uid != null) {
			listener.onCompleted("{\"id\":\"" + uid + "\"}");
		} else {
			listener.onFailed();
		}
	}

	/**
	 * Takes a token first when there is none; the listener is called off the UI thread.
	 */
	public static void updateStatus(final Context context, final String text, final String imagePath,
			final AsyncWeiboRunner.RequestListener listener) {
		if (!SinaWeibo.isTokenCorrect(context)) {
			reqAccessToken(context, new RequestTokenListener() {
				@Override
				public void onCompleted() {
					updateStatus(context, text, imagePath, listener);
				}

				@Override
				public void onFailed() {
					listener.onError(new WeiboException("no token"));
				}
			});
			return;
		}
		new Thread() {
			@Override
			public void run() {
				if (text == null || text.length() == 0) {
					listener.onError(new WeiboException("empty status"));
					return;
				}
				long imageBytes = 0;
				if (imagePath != null && imagePath.length() > 0) {
					try (FileInputStream image = new FileInputStream(new File(imagePath))) {
						imageBytes = image.getChannel().size();
					} catch (IOException e) {
						listener.onIOException(e);
						return;
					}
				}
				listener.onComplete("{\"text\":\"" + text.replace("\"", "\\\"") + "\",\"image_bytes\":" + imageBytes + "}");
			}
		}.start();
	}
}
