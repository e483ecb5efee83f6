package com.cyveren.lib.view;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Hears a PageControl: its drawing, a swipe in progress and each change of page.
 */
public interface PageControlNavigation {

	/** After the page is drawn, on the control's canvas and bounds. */
	void onDraw(Canvas canvas, Rect rect, int items, int position);

	/** While the shown page is dragged sideways by offset pixels. */
	void onScrollOffset(int offset, int page);

	void onChange(int to, int from, int total);
}
