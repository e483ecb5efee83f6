/*
 * Hosts the "more" screen: a title bar whose back button finishes the activity, and a layout that
 * receives the view built by a MoreAppsWidget.
 */
package com.cyveren.fitness;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.fitness.widget.TitleBar;
import com.cyveren.helper.widgets.MoreAppsWidget;

public class MoreAppsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_apps);
		initUI();
	}

	private void initUI() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		TextView centerView = (TextView) View.inflate(context, R.layout.v_title_text, null);
		centerView.setText("更多");
		titleBar.addCenterView(centerView);

		Button leftView = (Button) View.inflate(context, R.layout.v_title_left_button, null);
		titleBar.addLeftView(leftView);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.app_layout);
		// The widget's view is added once at creation, and the activity keeps no reference to the
		// widget itself.
		layout.addView(new MoreAppsWidget(context).getView());

	}

	@Override
	public void free() {

	}
}
