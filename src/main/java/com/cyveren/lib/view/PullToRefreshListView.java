package com.cyveren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when it is pulled down from its top and let go, unless refresh is off.
 * Its header tells how far the pull has come.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnPullListViewScrollListener extends AbsListView.OnScrollListener {
	}

	private final LinearLayout header;
	private final TextView headerText;
	private final int refreshDistance;
	private OnRefreshListener refreshListener;
	private boolean refreshable = true;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setPadding(0, 12, 0, 12);
		headerText.setVisibility(View.GONE);
		header.addView(headerText);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnPullScrollListener(OnPullListViewScrollListener listener) {
		setOnScrollListener(listener);
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showPull(0);
	}

	/**
	 * The pull header, at position 0, has no height while idle, so the list may show position 1
	 * first when it is at its top.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() <= 1 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void showPull(int distance) {
		headerText.setVisibility(distance > 0 || refreshing ? View.VISIBLE : View.GONE);
		headerText.setText(refreshing ? "正在刷新..." : distance >= refreshDistance ? "松开刷新" : "下拉刷新");
		header.setPadding(0, refreshing ? 0 : distance / 2, 0, 0);
	}

	/**
	 * Follows every touch of the list, also those that its rows take.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (refreshable && !refreshing) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY < 0 && atTop()) {
					downY = event.getY();
				}
				if (downY >= 0) {
					showPull((int) Math.max(0, event.getY() - downY));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A touch taken away, e.g. by a page swipe, only folds the header back.
				refreshing = event.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0
						&& event.getY() - downY >= refreshDistance;
				showPull(0);
				downY = -1;
				if (refreshing && refreshListener != null) {
					refreshListener.onRefresh();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
