/*
 * A footer layout that shows exactly one of three child views: a "more items" button, a progress
 * indicator, or a no-data message. Each show method switches visibility among them and records the
 * matching state constant. Only the more-items view forwards clicks, to the listener set through
 * setNetWorkViewClickListener. The children are looked up in onFinishInflate, so the view must be
 * inflated from a layout containing all three ids before any show method runs.
 */
package com.cyveren.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.fitness.R;

public class NetWorkView extends LinearLayout {
	private View progressView;
	private View moreItemView;
	private View noDataView;
	/**
	 * Starts as STATE_MORE_ITEMS, and each show method sets it to the state it displays.
	 */
	private int state = STATE_MORE_ITEMS;
	public static final int STATE_MORE_ITEMS = 0;
	public static final int STATE_PROGRESS = 1;
	public static final int STATE_NO_DATA = 2;
	private NetWorkViewClickListener listener;
	
	public interface NetWorkViewClickListener{
		void onClick(View v);
	}
	
	public void setNetWorkViewClickListener(NetWorkViewClickListener listener){
		this.listener = listener;
	}

	public NetWorkView(Context context) {
		super(context);
	}

	public NetWorkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		moreItemView = findViewById(R.id.more_items);
		moreItemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, clicks on the more-items view are ignored.
				if(listener!=null){
					listener.onClick(v);
				}
			}
		});
		progressView = findViewById(R.id.progress);

		// Empty click handlers make the progress and no-data views clickable, so they consume taps
		// instead of passing them to views beneath.
		progressView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		noDataView = findViewById(R.id.no_data);

		noDataView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	public void showProgress() {
		state = STATE_PROGRESS;
		moreItemView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
	}

	public void showMoreItem() {
		state = STATE_MORE_ITEMS;
		moreItemView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
	}

	/**
	 * Same as showMoreItem(), but also replaces the button text with msg.
	 */
	public void showMoreItem(String msg) {
		state = STATE_MORE_ITEMS;
		moreItemView.setVisibility(View.VISIBLE);
		TextView tx = (TextView) moreItemView.findViewById(R.id.more_items_text);
		tx.setText(msg);
		progressView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
	}

	public void showProgress(String progress_message) {
		state = STATE_PROGRESS;
		moreItemView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
		TextView tx = (TextView) progressView.findViewById(R.id.progress_message);
		tx.setText(progress_message);
	}

	public void showNoData(String nodata_message) {
		state = STATE_NO_DATA;
		moreItemView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
		TextView tx = (TextView) noDataView.findViewById(R.id.no_data_text);
		tx.setText(nodata_message);
	}
	
	public View getMoreItemView(){
		return moreItemView;
	}
}
