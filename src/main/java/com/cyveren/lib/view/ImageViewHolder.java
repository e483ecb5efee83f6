package com.cyveren.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cyveren.lib.net.ImageCacheProtocol;

import java.io.File;

/**
 * An image view that shows its default drawable until its image is loaded, and again after
 * free().
 */
public class ImageViewHolder {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final ImageView view;
	private final int defaultResId;
	private Bitmap bitmap;

	public ImageViewHolder(ImageView view, int defaultResId) {
		this.view = view;
		this.defaultResId = defaultResId;
		view.setImageResource(defaultResId);
	}

	/**
	 * With cache false, the cached copy is dropped and the image downloaded anew.
	 */
	public void request(Context context, String url, boolean cache) {
		if (!cache) {
			new File(ImageCacheProtocol.getCachePath(context, url)).delete();
		}
		new ImageCacheProtocol(context, url).startTrans(new ImageCacheProtocol.Reciever() {
			@Override
			public void onRecieve(String url, final Bitmap loaded) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						bitmap = loaded;
						view.setImageBitmap(loaded);
					}
				});
			}

			@Override
			public void onProgress(String url, int percent) {
			}

			@Override
			public void onException(String url, Exception e) {
			}
		}, ImageCacheProtocol.MODE_DOWNLOAD);
	}

	public void requestAndClearCache(Context context, String url) {
		request(context, url, false);
	}

	/**
	 * True while no loaded image is shown: before the first load and after free().
	 */
	public boolean isRecycled() {
		return bitmap == null || bitmap.isRecycled();
	}

	public void free() {
		view.setImageResource(defaultResId);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
