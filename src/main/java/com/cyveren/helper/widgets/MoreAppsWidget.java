/*
 * Loads one page of apps from the server and shows them as a tappable icon grid. The protected
 * constructor inflates the layout and calls request(), which shows a progress dialog and starts an
 * asynchronous web call. Both the result and the failure callback switch to the UI thread, build
 * the grid adapter in initUI() and dismiss the dialog. The inflated layout is never added to this
 * LinearLayout, so callers obtain it through getView().
 */
package com.cyveren.helper.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.helper.R;
import com.cyveren.helper.Tool;
import com.cyveren.helper.WebAPI;
import com.cyveren.helper.bean.ApkBeanList;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Common;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.webapi.bean.Bean;

import java.io.IOException;
import java.util.ArrayList;

public class MoreAppsWidget extends LinearLayout {
	private Activity context;
	private View view;
	/**
	 * Server-side start offset; by default, together with PAGE_SIZE, one request asks for up to
	 * 100 entries beginning at 4.
	 */
	private int startPosition = 4;
	/**
	 * Starts empty and is replaced wholesale in onResult, not appended to. If the request fails,
	 * the grid therefore shows zero items.
	 */
	private ArrayList<ApkBeanList.ApkBean> downloadApks = new ArrayList<ApkBeanList.ApkBean>();
	private BaseAdapter listAdapter;
	private static final int PAGE_SIZE = 100;
	/**
	 * Only the protected constructor sets this; the XML constructor leaves it at 0.
	 */
	private int pageSize;

	/**
	 * Casts to Activity, so a non-Activity context throws ClassCastException. This constructor
	 * neither inflates the layout nor issues a request.
	 */
	public MoreAppsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
	}

	public MoreAppsWidget(Activity context) {
		this(context, 4, PAGE_SIZE);
	}

	/**
	 * Lists up to pageSize apps from startPosition on; RecommendAppsWidget lists the ones before.
	 */
	protected MoreAppsWidget(Activity context, int startPosition, int pageSize) {
		super(context);
		this.context = context;
		this.startPosition = startPosition;
		this.pageSize = pageSize;
		view = View.inflate(context, R.layout.a_more_apps, null);
		request();
	}

	private void initUI() {
		listAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return downloadApks.size();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ApkBeanList.ApkBean apkBean = downloadApks.get(position);
				// A fresh row is inflated on every call; convertView is never reused.
				View view = inflate(context, R.layout.v_app_table_item, null);
				TextView appName = (TextView) view.findViewById(R.id.app_name);
				appName.setText(apkBean.name);
				ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
				ImageViewHolder imageViewHolder = new ImageViewHolder(appImage, R.drawable.icon_bg);
				imageViewHolder.request(context, apkBean.icon, true);
				appImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When openApp reports false, the dialog for this entry is shown instead.
						if (!Tool.openApp(context, apkBean.app_open_url)) {
							AlertDialog dialog = Tool.getCustomeDialog(context, downloadApks.get(position));
							dialog.show();
						}
					}
				});
				return view;
			}
		};
		// The grid is looked up in the inflated layout, not in this widget's own children.
		GridView gridView = (GridView) view.findViewById(R.id.apps_gridview);
		gridView.setAdapter(listAdapter);
	}

	private void request() {
		// Every path through the callbacks below dismisses this dialog.
		Common.showProgress(context, "请求数据", "请稍候");
		WebAPI.getExchangeApkBean(context, startPosition, pageSize).startTrans(
				new Protocol.OnJsonProtocolResult(ApkBeanList.class) {
					@Override
					public void onResult(Bean o) {
						ApkBeanList list = (ApkBeanList) o;
						downloadApks = list.beans;
						// Views may only be touched on the UI thread, so adapter setup is posted
						// there.
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initUI();
								Common.dismissProgress();
							}
						});
					}

					@Override
					public void onException(final Exception e) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The adapter is still attached on failure, backed by whatever
								// list is currently held.
								initUI();
								Common.dismissProgress();
								// Only I/O failures show a toast; other exceptions are silent.
								if (e instanceof IOException) {
									Toast.makeText(context, "网络状况不好", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
	}

	public View getView() {
		return view;
	}
}
