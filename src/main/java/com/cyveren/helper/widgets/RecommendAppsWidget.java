package com.cyveren.helper.widgets;

import android.app.Activity;

/**
 * The first apps of the exchange list, the ones before those MoreAppsWidget lists, in the same
 * cells.
 */
public class RecommendAppsWidget extends MoreAppsWidget {

	public RecommendAppsWidget(Activity context) {
		super(context, 0, 4);
	}
}
