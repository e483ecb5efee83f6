/*
 * A title bar layout with left, center and right slots that callers fill and empty at runtime. The
 * three LinearLayout slots are found in onFinishInflate, so the bar must be inflated from a layout
 * containing those ids before any add or clear call.
 */
package com.cyveren.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyveren.fitness.R;

public class TitleBar extends RelativeLayout {

	private LinearLayout leftContainer;
	private LinearLayout rightContainer;
	private LinearLayout centerContainer;

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		leftContainer = (LinearLayout) findViewById(R.id.title_bar_left_container);
		rightContainer = (LinearLayout) findViewById(R.id.title_bar_right_container);
		centerContainer = (LinearLayout) findViewById(R.id.title_bar_center_container);
	}

	/**
	 * Views are appended after any already in the slot. Call clearLeftView first to replace them.
	 */
	public void addLeftView(View v) {
		leftContainer.addView(v);
	}

	public void addRightView(View v) {
		rightContainer.addView(v);
	}

	public void addCenterView(View v) {
		centerContainer.addView(v);
	}

	/**
	 * Empties all three slots by removing their child views.
	 */
	public void clearAll() {
		clearCenterView();
		clearLeftView();
		clearRightView();
	}

	public void clearLeftView() {
		leftContainer.removeAllViews();
	}

	public void clearRightView() {
		rightContainer.removeAllViews();
	}

	public void clearCenterView() {
		centerContainer.removeAllViews();
	}
}
