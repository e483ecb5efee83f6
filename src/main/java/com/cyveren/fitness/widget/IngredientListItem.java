/*
 * Builds the rows of a shopping-list screen in a fixed order: one clickable row per recipe, then a
 * title row and a row for each major ingredient of every recipe, then a second title row and a row
 * for each minor ingredient. The constructor builds all rows at once into itemHolders. After that,
 * getCount, getView, request and free all index that one list by position, as an adapter would.
 * Recipe rows hold a thumbnail that request loads and free releases. Ticking an ingredient's
 * checkbox writes its checked flag into the recipe and saves the recipe through the ingredients
 * repository.
 */
package com.cyveren.fitness.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.fitness.R;
import com.cyveren.fitness.RecipeActivity;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.repository.IngredientsListRespository;

import java.util.ArrayList;

public class IngredientListItem {
	private Context context;
	private ArrayList<RecipeList.Recipe> recipes;
	/**
	 * Holds every row in display order. Positions passed to free, request and getView index this
	 * list, so they must be below getCount.
	 */
	private ArrayList<ItemViewHolder> itemHolders = new ArrayList<ItemViewHolder>();

	public IngredientListItem(Context context,
			ArrayList<RecipeList.Recipe> recipes) {
		this.recipes = recipes;
		this.context = context;
		build();
	}

	public void free(int position) {
		itemHolders.get(position).free();
	}

	public void request(int position) {
		itemHolders.get(position).request();
	}

	public View getView(int position) {
		return itemHolders.get(position).container;
	}

	public int getCount() {
		return itemHolders.size();
	}

	/**
	 * Take recipes [A, B], where A has two major ingredients and one minor and B has one of each.
	 * The list becomes A, B, title, A's two majors, B's major, title, A's minor, B's minor: nine
	 * rows. An empty recipe list returns early and leaves no rows, not even titles.
	 */
	private void build() {
		RecipeList.Recipe recipe;
		if (recipes.size() == 0) {
			return;
		}

		addRecipeItems();

		addTitle("主料");

		for (int i = 0; i < recipes.size(); i++) {
			recipe = recipes.get(i);

			// Each ingredient row is built with its owning recipe, so a checkbox change can save
			// that whole recipe.
			for (int k = 0; k < recipe.major.size(); k++) {
				MajorItemViewHolder majorItemViewHolder = new MajorItemViewHolder();
				majorItemViewHolder.container = initIngredientItem(
						recipe.major.get(k), recipe);
				itemHolders.add(majorItemViewHolder);
			}

		}

		addTitle("辅料");

		for (int i = 0; i < recipes.size(); i++) {
			recipe = recipes.get(i);

			for (int k = 0; k < recipe.minor.size(); k++) {
				MajorItemViewHolder majorItemViewHolder = new MajorItemViewHolder();
				majorItemViewHolder.container = initIngredientItem(
						recipe.minor.get(k), recipe);
				itemHolders.add(majorItemViewHolder);
			}

		}
	}

	private void addTitle(String title) {
		TitleItemViewHolder titleItemViewHolder = new TitleItemViewHolder();
		TextView majorTitle = (TextView) View.inflate(context,
				R.layout.v_ingredient_major_title, null);
		// The heading text includes recipes.size() as it is at build time.
		majorTitle.setText("这" + recipes.size() + "道菜所需要的" + title);
		titleItemViewHolder.container = majorTitle;
		itemHolders.add(titleItemViewHolder);
	}

	private void addRecipeItems() {

		for (int i = 0; i < recipes.size(); i++) {
			// Declared final so the click listener below captures this row's own recipe.
			final RecipeList.Recipe recipe = recipes.get(i);
			RecipeItemViewHolder recipeItemViewHolder = new RecipeItemViewHolder();
			recipeItemViewHolder.container = View.inflate(context,
					R.layout.v_ingredients_recipe_list_item, null);
			((TextView) recipeItemViewHolder.container
					.findViewById(R.id.recipe_listitem_name))
					.setText(recipe.title);
			ImageView imageView = (ImageView) recipeItemViewHolder.container
					.findViewById(R.id.recipe_listitem_img);
			recipeItemViewHolder.imgHolder = new ImageViewHolder(imageView,
					R.drawable.image_default_color);
			// Only the URL is stored here. The image loads later, when request is called for this
			// position.
			recipeItemViewHolder.url = recipe.thumb_path;
			recipeItemViewHolder.container
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									RecipeActivity.class);
							Bundle bundle = new Bundle();
							// RecipeActivity receives the recipe as a Serializable extra under the
							// key "recipe".
							bundle.putSerializable("recipe", recipe);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
			itemHolders.add(recipeItemViewHolder);
		}
	}

	private View initIngredientItem(final RecipeList.Major major,
			final RecipeList.Recipe recipe) {
		View item = View.inflate(context, R.layout.v_ingredients_list_item,
				null);
		final TextView titleTextView = (TextView) item
				.findViewById(R.id.ingredient_listitem_name);
		titleTextView.setText(major.title);
		TextView noteTextView = (TextView) item
				.findViewById(R.id.ingredient_listitem_note);
		noteTextView.setText(major.note);
		CheckBox checkBox = (CheckBox) item
				.findViewById(R.id.ingredientlist_checkbox);

		// A checked value of 0 means unticked. Any other value shows the box ticked, with the
		// text_gray color.
		if (major.checked == 0) {
			checkBox.setChecked(false);
			titleTextView.setTextColor(context.getResources().getColor(
					R.color.deep_gray));
		} else {
			checkBox.setChecked(true);
			titleTextView.setTextColor(context.getResources().getColor(
					R.color.text_gray));
		}

		// The listener is attached after the initial setChecked above, so setting the starting
		// state does not trigger a save.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					major.checked = 1;
					titleTextView.setTextColor(context.getResources().getColor(
							R.color.text_gray));
				} else {
					major.checked = 0;
					titleTextView.setTextColor(context.getResources().getColor(
							R.color.deep_gray));
				}

				// Saves the whole recipe, because the ingredient whose checked field just changed
				// belongs to it.
				IngredientsListRespository.getInstance(context).saveRecipe(
						recipe);
			}
		});
		return item;
	}

	/**
	 * Base for every row. The builder sets container, the row's root view, right after
	 * construction.
	 */
	public abstract class ItemViewHolder {
		public View container = null;

		public abstract void request();

		public abstract void free();
	}

	public class MajorItemViewHolder extends ItemViewHolder {
		@Override
		public void request() {

		}

		@Override
		public void free() {

		}
	}

	public class RecipeItemViewHolder extends ItemViewHolder {
		public ImageViewHolder imgHolder = null;
		public String url;

		@Override
		public void request() {
			// Asks for the image only when the holder reports itself recycled, so calling request
			// on a row whose image is already held does nothing.
			if (imgHolder != null && imgHolder.isRecycled()) {
				imgHolder.request(context, url, true);
			}
		}

		@Override
		public void free() {
			if (imgHolder != null) {
				imgHolder.free();
			}
		}
	}

	public class TitleItemViewHolder extends ItemViewHolder {
		@Override
		public void request() {

		}

		@Override
		public void free() {

		}
	}

}
