package com.cyveren.fitness;

import android.app.Activity;

/**
 * Base of every screen: context is the screen itself, and free() releases what it holds when the
 * screen is destroyed.
 */
public abstract class BaseActivity extends Activity {

	protected BaseActivity context = this;

	public abstract void free();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		free();
	}
}
