/*
 * Shows an image fetched by URL, with a progress bar drawn until the image arrives. requestImage
 * starts an ImageCacheProtocol transfer only when no usable bitmap is held. The transfer callbacks
 * post to a Handler, which either displays the bitmap and hides the progress container (message 0)
 * or resizes the progress bar (message 1). free recycles the bitmap so a later requestImage loads
 * it again. A failure whose IOException message parses as 502 sends an analytics event with cell
 * and Wi-Fi details.
 */
package com.cyveren.fitness.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyveren.fitness.R;
import com.cyveren.lib.net.ImageCacheProtocol;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class ProgressImageView extends LinearLayout {
	private View progressContainer = null;
	private View progressBack = null;
	private LinearLayout progressedPast = null;
	private LinearLayout progressFuture = null;
	private ImageView imageView = null;
	private Bitmap bitmap = null;
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs this
	 * view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				progressContainer.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				int totalWidth = progressBack.getWidth();
				// Maps a percent to pixels. With a 200 px track and 40 percent, 40*200/100 gives
				// an 80 px past bar, and the future bar starts 80 px from the past bar's left
				// edge. Multiplying first keeps small percents from truncating to zero.
				int pastWidth = msg.arg1*totalWidth/100;
				progressedPast.layout(progressedPast.getLeft(),
						progressedPast.getTop(),
						progressedPast.getLeft() + pastWidth,
						progressedPast.getBottom());
				progressFuture.layout(progressedPast.getLeft() + pastWidth,
						progressFuture.getTop(), progressFuture.getRight(),
						progressFuture.getBottom());
			}
		}
	};

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		progressContainer = findViewById(R.id.progress_container);
		progressBack = findViewById(R.id.progress_back);
		progressedPast = (LinearLayout) findViewById(R.id.progress_past);
		progressFuture = (LinearLayout) findViewById(R.id.progress_future);
		imageView = (ImageView) findViewById(R.id.image);
	}

	public void requestImage(String url, boolean download) {
		// A null or recycled bitmap triggers a fetch. A live bitmap makes the call do nothing, so
		// repeated requests don't reload the image.
		if (bitmap==null||bitmap.isRecycled()) {
			ImageCacheProtocol imgProtocol = new ImageCacheProtocol(getContext(),
					url);
			// The mode argument depends on the download flag: a download when it is true, the
			// cache alone when it is false.
			imgProtocol.startTrans(new ImageReceiver(), 
					download ? ImageCacheProtocol.MODE_DOWNLOAD : ImageCacheProtocol.MODE_CACHE);
		}
	}
	
	public void free() {
		if (bitmap != null) {
			// The view lets go of the bitmap first, so it never draws a recycled one. Nulling
			// after recycle is what lets requestImage fetch again.
			imageView.setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	private class ImageReceiver implements ImageCacheProtocol.Reciever {
		public ImageReceiver() {
		}

		@Override
		public void onRecieve(String url, Bitmap bitmap) {
			// The field is set before the message is sent, so handleMessage finds the new bitmap
			// when it runs.
			ProgressImageView.this.bitmap = bitmap;
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onProgress(String url, int percent) {
			// The percent travels in arg1, which is what the message 1 branch reads.
			handler.sendMessage(Message.obtain(handler, 1, percent, 0));
		}

		@Override
		public void onException(String url, Exception e) {
			if (e instanceof IOException) {
				try {
					String msg = e.getMessage();
					// A message that is not a number makes parseInt throw, and the outer catch
					// absorbs that, so only a "502" message leads to the event.
					if (Integer.parseInt(msg) == 502) {
						StringBuilder sb = new StringBuilder();
						try{
							TelephonyManager tm = (TelephonyManager) getContext()
									.getSystemService(Context.TELEPHONY_SERVICE);
							// Each data group has its own catch, so a failure reading cell data
							// still lets the Wi-Fi part run. The operator code is split into its
							// first three digits and the next two.
							GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
							int cid = gcl.getCid();
							int lac = gcl.getLac();
							int mcc = Integer.valueOf(tm.getNetworkOperator()
									.substring(0, 3));
							int mnc = Integer.valueOf(tm.getNetworkOperator()
									.substring(3, 5));
							sb.append("cell_id="+cid+"\r\n");
							sb.append("location_area_code="+lac+"\r\n");
							sb.append("mobile_country_code="+mcc+"\r\n");
							sb.append("mobile_network_code="+mnc+"\r\n");
						}catch(Exception e1){}
						try{
							WifiManager wm = (WifiManager) getContext()
							.getSystemService(Context.WIFI_SERVICE);
							WifiInfo wi = wm.getConnectionInfo();
							// Logged as the raw int from WifiInfo, not as a dotted address string.
							int ip = wi.getIpAddress();
							sb.append("wifi_ip="+ ip +"\r\n");
						}catch(Exception e2){}
						MobclickAgent.onEvent(getContext(), "image_502", sb.toString());
					}
				} catch (Exception ee) {
				}
			}
		}
	}

	public interface OnDownCompletedListener {
		void OnDownCompleted(ProgressImageView imageView);
	}
}
