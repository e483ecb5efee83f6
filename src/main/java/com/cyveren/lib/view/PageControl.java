/*
 * Shows one child at a time and switches between children through show or a horizontal drag. A
 * child added later is hidden unless its index is the focused one. A gesture is intercepted once
 * it moves sideways past the touch slop and more across than down. The shown page then follows the
 * finger, and a release past a quarter of the width shows the neighbouring page. An optional
 * navigation hears of drags, page changes and each draw.
 */
package com.cyveren.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pages added with addView, one visible at a time; a horizontal swipe moves to the neighbouring
 * page.
 */
public class PageControl extends FrameLayout {

	private int focusIndex = 0;
	private PageControlNavigation navigation;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setNavigation(PageControlNavigation navigation) {
		this.navigation = navigation;
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Only a child added at the focused index starts visible, so at most one page shows.
		child.setVisibility(indexOfChild(child) == focusIndex ? VISIBLE : GONE);
	}

	/**
	 * Shows page index; the navigation hears of it unless that page was shown already.
	 */
	public void show(int index) {
		int from = focusIndex;
		// The current focus and index must both be existing child indexes.
		getChildAt(from).setVisibility(GONE);
		getChildAt(index).setVisibility(VISIBLE);
		focusIndex = index;
		if (from != index && navigation != null) {
			navigation.onChange(index, from, getChildCount());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - downX);
			// For example, with a slop of 8, a move 20 right and 5 down intercepts, while 20 right
			// and 30 down leaves the gesture to the child.
			dragging = dx > touchSlop && dx > Math.abs(event.getY() - downY);
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int offset = (int) (event.getX() - downX);
		View page = getChildAt(focusIndex);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			page.setTranslationX(offset);
			if (navigation != null) {
				navigation.onScrollOffset(offset, focusIndex);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			page.setTranslationX(0);
			// For example, a width of 400 gives a threshold of 100: an offset of -150 goes to the
			// next page, +150 goes to the previous one, and 50 stays put. The check below drops
			// any target past either end.
			int to = focusIndex + (offset < -getWidth() / 4 ? 1 : offset > getWidth() / 4 ? -1 : 0);
			if (to >= 0 && to < getChildCount()) {
				show(to);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (navigation != null) {
			navigation.onDraw(canvas, new Rect(0, 0, getWidth(), getHeight()), getChildCount(), focusIndex);
		}
	}
}
