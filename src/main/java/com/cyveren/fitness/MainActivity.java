/*
 * Builds the three tab pages once and stacks their views in one container. showTab makes one page
 * visible, marks its tab and tells the page it is shown. current is the visible page's index,
 * which onResume, key presses and free act on; showTab(0) sets it before any of them runs.
 */
package com.cyveren.fitness;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveren.fitness.widget.FavorItemWidget;
import com.cyveren.fitness.widget.HomeItemWidget;
import com.cyveren.fitness.widget.IngredientItemWidget;
import com.cyveren.fitness.widget.MainItemWidget;

/**
 * The start: the home, favourites and shopping list tabs under a bottom tab bar, one shown at a
 * time.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Row i matches widgets[i]: first the clickable tab, then the label whose colour marks the
	 * choice.
	 */
	private static final int[][] TABS = { { R.id.main_tab_home, R.id.main_tab_home_text },
			{ R.id.main_tab_favor, R.id.main_tab_favor_text },
			{ R.id.main_tab_ingredient, R.id.main_tab_ingredient_text } };

	private MainItemWidget[] widgets;
	private int current = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		widgets = new MainItemWidget[] { new HomeItemWidget(this), new FavorItemWidget(this),
				new IngredientItemWidget(this) };
		ViewGroup container = (ViewGroup) findViewById(R.id.main_container);
		for (int i = 0; i < widgets.length; i++) {
			container.addView(widgets[i].getView());
			final int tab = i;
			findViewById(TABS[i][0]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		showTab(0);
	}

	/**
	 * Shows the tab's page, which loads what it shows now.
	 */
	private void showTab(int tab) {
		// Tapping the visible tab again returns here, so its onShow is not called a second time.
		if (tab == current) {
			return;
		}
		current = tab;
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].getView().setVisibility(i == tab ? View.VISIBLE : View.GONE);
			findViewById(TABS[i][0]).setBackgroundResource(i == tab ? R.drawable.bar_top_focus : R.drawable.transparent);
			((TextView) findViewById(TABS[i][1])).setTextColor(getResources().getColor(
					i == tab ? R.color.white : R.color.text_gray));
		}
		// onShow comes before onResume, which is the same call the activity sends each time the
		// screen is resumed.
		widgets[tab].onShow(getIntent());
		widgets[tab].onResume(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		widgets[current].onResume(getIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The visible page gets the key first, and the default handling runs only when the page
		// returns false.
		return widgets[current].onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void free() {
		for (MainItemWidget widget : widgets) {
			widget.free();
		}
	}
}
