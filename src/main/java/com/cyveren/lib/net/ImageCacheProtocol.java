package com.cyveren.lib.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image by its URL, from the file it is cached in or else from the network, off the UI
 * thread. Each downloaded image is kept in its cache file.
 */
public class ImageCacheProtocol {

	/** Modes of startTrans: the cache alone, or the cache and else a download. */
	public static final int MODE_CACHE = 2, MODE_DOWNLOAD = 3;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final File cacheFile;

	public ImageCacheProtocol(Context context, String url) {
		this.url = url;
		this.cacheFile = new File(getCachePath(context, url));
	}

	public static String getCachePath(Context context, String url) {
		return new File(new File(context.getCacheDir(), "images"), Integer.toHexString(url.hashCode()))
				.getPath();
	}

	/**
	 * Shows the image in the view once it is loaded; a failure leaves the view as it is.
	 */
	public void startTrans(final ImageView view) {
		startTrans(new Reciever() {
			@Override
			public void onRecieve(String url, final Bitmap bitmap) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}

			@Override
			public void onProgress(String url, int percent) {
			}

			@Override
			public void onException(String url, Exception e) {
			}
		}, MODE_DOWNLOAD);
	}

	/**
	 * The receiver is called on the loading thread.
	 */
	public void startTrans(final Reciever reciever, final int mode) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap;
				try {
					if (!cacheFile.exists()) {
						if (mode != MODE_DOWNLOAD) {
							throw new FileNotFoundException(cacheFile.getPath());
						}
						download(reciever);
					}
					bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
					if (bitmap == null) {
						cacheFile.delete();
						throw new IOException("not an image: " + url);
					}
				} catch (Exception e) {
					reciever.onException(url, e);
					return;
				}
				reciever.onRecieve(url, bitmap);
			}
		}.start();
	}

	private void download(Reciever reciever) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException(String.valueOf(code));
			}
			int total = conn.getContentLength();
			cacheFile.getParentFile().mkdirs();
			File part = new File(cacheFile.getPath() + ".part");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int done = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						reciever.onProgress(url, done * 100 / total);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (!part.renameTo(cacheFile)) {
				throw new IOException("cannot cache " + url);
			}
		} finally {
			conn.disconnect();
		}
	}

	public interface Reciever {
		void onRecieve(String url, Bitmap bitmap);

		void onProgress(String url, int percent);

		void onException(String url, Exception e);
	}
}
