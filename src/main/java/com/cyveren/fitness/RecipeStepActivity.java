/*
 * Shows a recipe's steps one at a time. onCreate keeps only the steps that have content, in order.
 * show fills the counter, text and image for one index and rebinds both buttons to the indexes on
 * either side.
 */
package com.cyveren.fitness;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.lib.net.ImageCacheProtocol;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.common.SystemSetting;

import java.util.ArrayList;

/**
 * One step of a recipe at a time, from "position", a 0-based index over the steps that have
 * content; the buttons move to the step before and after.
 */
public class RecipeStepActivity extends BaseActivity {

	private ArrayList<RecipeList.RecipeStep> steps = new ArrayList<RecipeList.RecipeStep>();
	private Button prevButton;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_recipe_step);
		RecipeList.Recipe recipe = (RecipeList.Recipe) getIntent().getSerializableExtra("recipe");
		// Empty steps are dropped here, so "position" and the counter count only the kept ones: of
		// five steps with the second empty, four remain and the third step shows as 2/4.
		for (RecipeList.RecipeStep step : recipe.steps) {
			if (!Tools.isEmptyString(step.content)) {
				steps.add(step);
			}
		}

		initTitleBar(recipe.title);

		prevButton = (Button) findViewById(R.id.step_prev);
		nextButton = (Button) findViewById(R.id.step_next);
		show(getIntent().getIntExtra("position", 0));
	}

	private void show(final int position) {
		RecipeList.RecipeStep step = steps.get(position);
		((TextView) findViewById(R.id.step_num)).setText((position + 1) + "/" + steps.size());
		((TextView) findViewById(R.id.step_content)).setText(step.content);
		ImageView image = (ImageView) findViewById(R.id.step_image);
		// The previous step's image is cleared first, so it is not shown while this one loads or
		// when nothing is downloaded.
		image.setImageDrawable(null);
		if (Tools.isEmptyString(step.image)) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			// With picture downloads off, the view stays visible but empty.
			if (SystemSetting.getInstance(context).downloadPicture()) {
				new ImageCacheProtocol(context, step.image).startTrans(image);
			}
		}
		// Prev is disabled at the first step and next at the last, so the buttons never call show
		// outside the list.
		prevButton.setEnabled(position > 0);
		nextButton.setEnabled(position < steps.size() - 1);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position - 1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position + 1);
			}
		});
	}

	@Override
	public void free() {
	}
}
