package com.cyveren.fitness;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyveren.fitness.widget.TitleBar;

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

	/**
	 * Puts the title, and a back button that closes the screen, in the layout's title bar.
	 */
	protected void initTitleBar(String title) {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		TextView centerView = (TextView) View.inflate(this, R.layout.v_title_text, null);
		centerView.setText(title);
		titleBar.addCenterView(centerView);
		Button leftView = (Button) View.inflate(this, R.layout.v_title_left_button, null);
		titleBar.addLeftView(leftView);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
