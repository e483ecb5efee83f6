package com.renren.api.connect.android.view;

import android.os.Bundle;

/**
 * Stand-in for the Renren SDK: hears how a widget dialog, such as a feed post, ended.
 */
public interface RenrenWidgetListener {
	void onComplete(Bundle values);

	void onCancel(Bundle values);

	void onError(Bundle values);
}
