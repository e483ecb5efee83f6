/*
 * Shows one recipe's details: title, author, tips, photo, story, numbered steps, and two-column
 * tables for the major and minor materials, with buttons that change the text size. onCreate takes
 * either a whole recipe or only a recipe_id from the launching intent's extras. When no recipe
 * with steps is at hand, it fetches the detail by id and builds the screen once the response is
 * posted to the UI thread. initUI fills the views and keeps textViewIds, stepsLayout and the two
 * table layouts in fields, which updateTextSize later walks to resize every text and save the
 * size. Tapping a step opens RecipeStepActivity with the recipe and that step's position.
 */
package com.cyveren.fitness;

import java.util.Iterator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.fitness.widget.ProgressImageView;
import com.cyveren.lib.net.ImageCacheProtocol;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.common.Common;
import com.cyveren.recipe.common.SystemSetting;
import com.cyveren.webapi.bean.Bean;

public class RecipeActivity extends BaseActivity {
	
	private Button mBtnSmallerSize;
	private Button mBtnLargerSize;
	private RecipeToolBar recipeNavigate;
	/**
	 * Bounds of the text-size range that the T- and T+ buttons step through in twos.
	 */
	private final static int SMALL_SIZE=14;
	private final static int LARGE_SIZE=22;

	private LinearLayout stepsLayout;
	private LinearLayout majorLinearLayout;
	private LinearLayout minorLinearLayout;
	/**
	 * Current text size in the units passed to TextView.setTextSize. It is read from SystemSetting
	 * at start and written back on every updateTextSize call.
	 */
	private int textSize;
	/**
	 * Views resized as a group by updateTextSize, apart from the step rows and table cells. It is
	 * filled in initUI, so updateTextSize must not run before initUI.
	 */
	private int[] textViewIds;
	private int recipeId;
	/**
	 * Set either from the "recipe" extra or from the detail response. initUI reads it without a
	 * null check.
	 */
	private RecipeList.Recipe recipe;
	public  ProgressImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_recipe);
		textSize=SystemSetting.getInstance(context).getTextSize();
		// A negative stored size falls back to SMALL_SIZE.
		if(textSize<0){
			textSize=SMALL_SIZE;
		}
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}else{
			Bundle bundle = intent.getExtras();
			// A "recipe_id" extra takes precedence, and recipe then stays null. Otherwise the
			// serialized recipe supplies both the object and its id.
			if (bundle.containsKey("recipe_id")) {
				recipeId = bundle.getInt("recipe_id");
			}else{
				recipe = (RecipeList.Recipe) bundle.getSerializable("recipe");
				recipeId = recipe.cook_id;
			}
		}
		// A recipe without steps counts as incomplete and is fetched again by id, just as a
		// missing one is.
		if(recipe==null||recipe.steps.size()==0){
			request();
		}else {
			initUI();
			SystemSetting.getInstance(context).showNotDownPictureToast();
		}
	}
	private void request() {
		Common.showProgress(context, "联网中", "请稍候...");
		// The progress dialog shown above is dismissed in both callbacks, on success and on
		// failure.
		final Protocol pro = WebAPI.getRecipeDetail(context,recipeId);
		pro.startTrans(new Protocol.OnJsonProtocolResult(RecipeList.Recipe.class) {

			@Override
			public void onResult(Bean o) {
				Common.dismissProgress();
				recipe=(RecipeList.Recipe) o;
				// The callback can arrive off the UI thread, so building the views is posted to it
				// through runOnUiThread.
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						initUI();
					}
				});
			}
			@Override
			public void onException(Exception e) {
				Common.dismissProgress();
				// A failed fetch closes the screen instead of showing an empty recipe.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
							finish();
					}
				});
			}
		});
		
	}

	private void initUI() {
		
		Button mBtnBack = (Button) findViewById(R.id.title_recipe_btn_back);
		mBtnBack.setText("返回");
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(recipe!=null){
			// The literal text "null" in cookstory is turned into an empty string, so the empty
			// check at the story view below skips it.
			if(recipe.cookstory.equals("null")){
				recipe.cookstory="";
			}
		}
		TextView nameView = (TextView) findViewById(R.id.recipe_name);
		nameView.setText(recipe.title);
		
		TextView authorView = (TextView) findViewById(R.id.recipe_author);
		authorView.setText(recipe.author);
		if (Tools.isEmptyString(recipe.tips)) {
			findViewById(R.id.recipe_tips_title).setVisibility(View.GONE);
			findViewById(R.id.recipe_tips).setVisibility(View.GONE);
		} else {
			TextView tipsView = (TextView) findViewById(R.id.recipe_tips);
			tipsView.setText(recipe.tips);
		}
		
		
		
		imageView = (ProgressImageView) findViewById(R.id.recipe_pic);
		// The photo is requested only when a path exists. The download-picture setting is passed
		// along for ProgressImageView to act on.
		if (Tools.isEmptyString(recipe.photo_path) == false) {
			imageView.requestImage(recipe.photo_path, SystemSetting.getInstance(context).downloadPicture());
		}
		
		TextView storyView = (TextView) findViewById(R.id.recipe_description);
		// The short description view is always hidden and the extended one is always shown. Text
		// is set only when the story is non-empty, otherwise the layout's own text remains.
		storyView.setVisibility(View.GONE);
		TextView storyExtendView = (TextView) findViewById(R.id.recipe_description_extend);
		if (Tools.isEmptyString(recipe.cookstory) == false) {
			storyExtendView.setText(recipe.cookstory);
		}
		storyExtendView.setVisibility(View.VISIBLE);
		

		stepsLayout = (LinearLayout) findViewById(R.id.recipe_steps);
		int i = 1;
		for (Iterator<RecipeList.RecipeStep> it = recipe.steps.iterator(); it.hasNext();) {

			
			RecipeList.RecipeStep step = it.next();
			final String content = step.content;
			// Steps with empty content get no row. This is why numbering and child indexes count
			// only the shown steps.
			if (Tools.isEmptyString(content) == false) {
				View view = LayoutInflater.from(this).inflate(R.layout.v_recipe_steps, null);
				ImageView image = (ImageView) view.findViewById(R.id.recipe_step_image);
				// A null or empty image name hides the image. Otherwise it is loaded through
				// ImageCacheProtocol only when downloading pictures is enabled, and if not, the
				// ImageView stays visible with whatever the layout gives it.
				if (step.image == null) {
					image.setVisibility(View.GONE);
				} else {
					if (Tools.isEmptyString(step.image)) {
						image.setVisibility(View.GONE);
					} else {
						if (SystemSetting.getInstance(context).downloadPicture()) {
							new ImageCacheProtocol(this,step.image).startTrans(image);
						}
					}
				}
				TextView tvNumber = ((TextView) view.findViewById(R.id.recipe_step_num));
				// i counts shown steps only. For steps [a, "", b] the rows read "1." and "2.".
				tvNumber.setText(i++ + ".");
				TextView stepView = ((TextView) view.findViewById(R.id.recipe_step_content));
				stepView.setText(content);
				// i was already incremented, so position equals the displayed number, and the
				// extra below passes position - 1, the zero-based rank among the shown rows.
				final int position = i - 1;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecipeActivity.this, RecipeStepActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("recipe", recipe);
						Logger.e("position : " + position);
						bundle.putInt("position", position - 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				stepsLayout.addView(view);
			}

		}
		// The divider line under the last shown step is hidden. Empty steps are skipped, so that
		// step need not be the last entry of recipe.steps.
		if (stepsLayout.getChildCount() > 0) {
			stepsLayout.getChildAt(stepsLayout.getChildCount() - 1).findViewById(R.id.recipe_step_line)
					.setVisibility(View.GONE);
		}
		
		TextView majorView = (TextView) findViewById(R.id.recipe_major);
		majorView.setVisibility(View.GONE);
		majorLinearLayout = (LinearLayout) findViewById(R.id.recipe_major_table);
		if (recipe.major.size() == 0) {
			findViewById(R.id.recipe_major_title).setVisibility(View.GONE);
			majorLinearLayout.setVisibility(View.GONE);
		} else {
			// Two materials go in each table row, left then right. With 3 items, row 0 holds items
			// 0 and 1, and row 1 holds item 2 on the left with an empty right side. updateTextSize
			// depends on this j/2 row mapping.
			for (int j = 0; j <recipe.major.size(); j=j+2) {
					View view = View.inflate(getApplicationContext(), R.layout.v_recipe_material_table,
							null);
					LinearLayout llLeft = (LinearLayout) view.findViewById(R.id.table_layout_left);
					LinearLayout llRight = (LinearLayout) view.findViewById(R.id.table_layout_right);
					
					View itemViewLeft = View.inflate(getApplicationContext(), R.layout.v_recipe_material_table_item,
							null);

					TextView tvLeftName = (TextView) itemViewLeft.findViewById(R.id.recipe_table_item_name);
					TextView tvLeftAmount = (TextView) itemViewLeft.findViewById(R.id.recipe_table_item_amount);
					
					tvLeftName.setText(recipe.major.get(j).title);
					tvLeftAmount.setText(recipe.major.get(j).note);

					llLeft.addView(itemViewLeft);
				
					// An odd-length list leaves the last row's right column without an item view.
					if(j+1<recipe.major.size()){
						View itemViewRight = View.inflate(getApplicationContext(), R.layout.v_recipe_material_table_item,
								null);
						TextView tvRightName = (TextView) itemViewRight.findViewById(R.id.recipe_table_item_name);
						TextView tvRightAmount = (TextView) itemViewRight.findViewById(R.id.recipe_table_item_amount);
						
						tvRightName.setText(recipe.major.get(j+1).title);
						tvRightAmount.setText(recipe.major.get(j+1).note);

						llRight.addView(itemViewRight);
					}
					majorLinearLayout.addView(view);
			}
		}
		
		
		TextView minorView = (TextView) findViewById(R.id.recipe_minor);
		minorView.setVisibility(View.GONE);
		minorLinearLayout = (LinearLayout) findViewById(R.id.recipe_minor_table);
		if (recipe.minor.size() == 0) {
			findViewById(R.id.recipe_minor_title).setVisibility(View.GONE);
			minorLinearLayout.setVisibility(View.GONE);
		} else {
			// Same two-per-row layout as the major table, and updateTextSize relies on it in the
			// same way.
			for (int j = 0; j <recipe.minor.size(); j=j+2) {
					View view = View.inflate(getApplicationContext(), R.layout.v_recipe_material_table,
							null);
					LinearLayout llLeft = (LinearLayout) view.findViewById(R.id.table_layout_left);
					LinearLayout llRight = (LinearLayout) view.findViewById(R.id.table_layout_right);
					
					View itemViewLeft = View.inflate(getApplicationContext(), R.layout.v_recipe_material_table_item,
							null);

					TextView tvLeftName = (TextView) itemViewLeft.findViewById(R.id.recipe_table_item_name);
					TextView tvLeftAmount = (TextView) itemViewLeft.findViewById(R.id.recipe_table_item_amount);
					
					tvLeftName.setText(recipe.minor.get(j).title);
					tvLeftAmount.setText(recipe.minor.get(j).note);

					llLeft.addView(itemViewLeft);
				
					if(j+1<recipe.minor.size()){
						View itemViewRight = View.inflate(getApplicationContext(), R.layout.v_recipe_material_table_item,
								null);
						TextView tvRightName = (TextView) itemViewRight.findViewById(R.id.recipe_table_item_name);
						TextView tvRightAmount = (TextView) itemViewRight.findViewById(R.id.recipe_table_item_amount);
						
						tvRightName.setText(recipe.minor.get(j+1).title);
						tvRightAmount.setText(recipe.minor.get(j+1).note);

						llRight.addView(itemViewRight);
					}
					minorLinearLayout.addView(view);
			}
		}
		// The recipe_major and recipe_minor views are hidden above but are still resized with the
		// others.
		textViewIds=new int[]{
				R.id.recipe_author,
				R.id.recipe_description,R.id.recipe_description_extend,
				R.id.recipe_major,R.id.recipe_minor,R.id.recipe_tips,
		};
		mBtnLargerSize=(Button)findViewById(R.id.title_recipe_btn_plus);
		mBtnLargerSize.setVisibility(View.VISIBLE);
		mBtnLargerSize.setText("T+");
		mBtnSmallerSize=(Button)findViewById(R.id.title_recipe_btn_reduce);
		mBtnSmallerSize.setVisibility(View.VISIBLE);
		mBtnSmallerSize.setText("T-");
		mBtnLargerSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mBtnSmallerSize.setEnabled(true);
				mBtnSmallerSize.setBackgroundResource(R.drawable.btn_square);
				mBtnSmallerSize.setTextColor(getResources().getColor(R.color.white));
				 
				// From 14, presses give 16, 18, 20 and then 22, where T+ is disabled. An odd
				// stored size such as 21 goes to 23 and also disables it, because the check is >=
				// and not ==.
				textSize+=2;
				if(textSize>=LARGE_SIZE){
					mBtnLargerSize.setEnabled(false);
					mBtnLargerSize.setBackgroundResource(R.drawable.btn_square_disable);
					mBtnLargerSize.setTextColor(getResources().getColor(R.color.text_light_gray));
				}
				updateTextSize();
			}
		});
		
		mBtnSmallerSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mBtnLargerSize.setEnabled(true);
				mBtnLargerSize.setBackgroundResource(R.drawable.btn_square);
				mBtnLargerSize.setTextColor(getResources().getColor(R.color.white));
				 
				// Lowering mirrors raising: reaching SMALL_SIZE or going below it disables T-, and
				// each press re-enables T+.
				textSize-=2;
				if(textSize<=SMALL_SIZE){
					mBtnSmallerSize.setEnabled(false);
					mBtnSmallerSize.setBackgroundResource(R.drawable.btn_square_disable);
					mBtnSmallerSize.setTextColor(getResources().getColor(R.color.text_light_gray));
				}
				updateTextSize();
				
			}
		});
		
		// A stored size at an end starts with that end's button disabled.
		if (textSize <= SMALL_SIZE) {
			mBtnSmallerSize.setEnabled(false);
			mBtnSmallerSize.setBackgroundResource(R.drawable.btn_square_disable);
			mBtnSmallerSize.setTextColor(getResources().getColor(R.color.text_light_gray));
		}
		if (textSize >= LARGE_SIZE) {
			mBtnLargerSize.setEnabled(false);
			mBtnLargerSize.setBackgroundResource(R.drawable.btn_square_disable);
			mBtnLargerSize.setTextColor(getResources().getColor(R.color.text_light_gray));
		}

		// The toolbar keeps the loaded recipe and receives activity results through
		// onActivityResult below.
		recipeNavigate = new RecipeToolBar(this, recipe);
		
		// This applies the stored size to every view built above, so it must come after the step
		// list and tables exist.
		updateTextSize();
		
	}

	/**
	 * Applies textSize to the grouped views, to every step row, and to each table cell, then saves
	 * it. It reads stepsLayout, majorLinearLayout, minorLinearLayout and textViewIds, so these
	 * must be set by initUI first.
	 */
	private void updateTextSize() {
		
		for(int i=0;i<textViewIds.length;i++){
			((TextView)findViewById(textViewIds[i])).setTextSize(textSize);
		}
		
		for(int k=0;k<stepsLayout.getChildCount();k++){
			
			((TextView)stepsLayout.getChildAt(k).findViewById(R.id.recipe_step_num)).setTextSize(textSize);
			((TextView)stepsLayout.getChildAt(k).findViewById(R.id.recipe_step_content)).setTextSize(textSize);
		}
		
		// Item j sits in row j/2, on the left when j is even and on the right when it is odd. For
		// example, j = 3 is the right cell of row 1. This matches the pairing in initUI. An empty
		// list skips the loop, so the hidden table is never walked.
		for(int j=0;j<recipe.major.size();j++){
			if(j%2==0){
			((TextView)majorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_left).findViewById(R.id.recipe_table_item_name)).setTextSize(textSize);
			((TextView)majorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_left).findViewById(R.id.recipe_table_item_amount)).setTextSize(textSize);
			}else{
			((TextView)majorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_right).findViewById(R.id.recipe_table_item_name)).setTextSize(textSize);
			((TextView)majorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_right).findViewById(R.id.recipe_table_item_amount)).setTextSize(textSize);
			}
		}
		for(int j=0;j<recipe.minor.size();j++){
			if(j%2==0){
			((TextView)minorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_left).findViewById(R.id.recipe_table_item_name)).setTextSize(textSize);
			((TextView)minorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_left).findViewById(R.id.recipe_table_item_amount)).setTextSize(textSize);
			}else{
			((TextView)minorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_right).findViewById(R.id.recipe_table_item_name)).setTextSize(textSize);
			((TextView)minorLinearLayout.getChildAt(j/2).findViewById(R.id.table_layout_right).findViewById(R.id.recipe_table_item_amount)).setTextSize(textSize);
			}
		}
		// The size is stored on every call, including the first one from initUI, so the value read
		// at the next onCreate is the last one shown.
		SystemSetting.getInstance(this).setTextSize(textSize);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the toolbar built in initUI.
		recipeNavigate.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void free() {

	}
	

}
