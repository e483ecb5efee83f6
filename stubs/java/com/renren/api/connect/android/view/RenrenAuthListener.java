package com.renren.api.connect.android.view;

import android.os.Bundle;

/**
 * Stand-in for the Renren SDK: hears how an authorization ended.
 */
public interface RenrenAuthListener {
	void onComplete(Bundle values);

	void onCancelLogin();

	void onCancelAuth(Bundle values);
}
