/*
 * Builds one row of the home list that holds a cell for each recipe in the bean. Each cell shows
 * the recipe's title, favourite count and thumbnail, and opens the recipe when tapped. build
 * inflates the row once and adds each cell into the CONTAINER_ID slot for its position. It caches
 * each cell in holders, so later build calls reuse cells instead of recreating them. request and
 * free then load or release the thumbnail of every cached cell.
 */
package com.cyveren.fitness.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.fitness.BaseActivity;
import com.cyveren.fitness.R;
import com.cyveren.fitness.RecipeActivity;
import com.cyveren.lib.util.Tools;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipe.bean.ListLineRecipeBeans;
import com.cyveren.recipe.bean.RecipeList;

import java.util.HashMap;

public class ListLineRecipes {
	/**
	 * Slot i receives the cell for recipe i, so every recipe position needs a matching id here.
	 */
	private static final int[] CONTAINER_ID = { R.id.home_container1,
			R.id.home_container2 };
	/**
	 * Keyed by position 0, 1, and so on. request and free loop from 0 to size minus 1, which
	 * relies on build creating keys contiguous from 0.
	 */
	public HashMap<Integer, ViewHolder> holders = new HashMap<Integer, ViewHolder>();
	private View view;
	private BaseActivity context;
	private ListLineRecipeBeans.ListLineRecipeBean lineRecipeBean;

	public ListLineRecipes(BaseActivity context,
			ListLineRecipeBeans.ListLineRecipeBean lineRecipeBean) {
		super();
		this.context = context;
		this.lineRecipeBean = lineRecipeBean;
	}

	private class ViewHolder {
		private View view;
		private CellImageViewHolder cellImageViewHolder;
	}

	public View build() {
		if (view == null) {
			view = View.inflate(context, R.layout.v_home_list_item, null);
		}
		// Only positions without a holder are created and attached, so calling build again neither
		// duplicates cells nor adds them to their containers twice.
		int total = lineRecipeBean.recipes.size();
		for (int i = 0; i < total; i++) {
			ViewHolder holder = holders.get(i);
			if (holder == null) {
				holder = getViewHolder(i, lineRecipeBean.recipes.get(i));
				holders.put(i, holder);
				((LinearLayout) view.findViewById(CONTAINER_ID[i]))
						.addView(holder.view);
			}
		}

		return view;
	}

	private ViewHolder getViewHolder(final int pos, final RecipeList.Recipe recipe) {
		if (pos >= lineRecipeBean.recipes.size())
			return null;
		ViewHolder holder = holders.get(pos);
		if (holder == null) {
			holder = new ViewHolder();
			holder.view = View.inflate(context, R.layout.v_home_list_item_image, null);
			TextView name = (TextView) holder.view.findViewById(R.id.home_image_name);
			TextView num = (TextView) holder.view.findViewById(R.id.home_image_num);
			name.setText(recipe.title);
			// For example, a favo_counts of 12 shows as 12 followed by the suffix text.
			num.setText(recipe.favo_counts + "次收藏");
			ImageView image = (ImageView) holder.view.findViewById(R.id.home_image);
			// The image holder keeps the recipe so that request(Context) can read its thumb_path
			// later.
			holder.cellImageViewHolder = new CellImageViewHolder(image,
					R.drawable.image_default_color,lineRecipeBean.recipes.get(pos));
			
			holder.view.findViewById(R.id.home_image_recipe)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, RecipeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("recipe", recipe);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
		}
		return holder;
	}

	public void request() {
		for (int i = 0; i < holders.size(); i++) {
			holders.get(i).cellImageViewHolder.request(context);
		}
	}

	public void free() {
		for (int i = 0; i < holders.size(); i++) {
			holders.get(i).cellImageViewHolder.free();
		}
	}

	private class CellImageViewHolder extends ImageViewHolder {
		private RecipeList.Recipe recipe;

		public CellImageViewHolder(ImageView view, int defaultBitmapResId,
				RecipeList.Recipe recipe) {
			super(view, defaultBitmapResId);
			this.recipe = recipe;
		}
		
		public void request(Context context) {
			// An empty thumbnail path skips the load, which leaves the default drawable in place.
			if(!Tools.isEmptyString(recipe.thumb_path)){
				super.request(context, recipe.thumb_path, true);
			}
			
		}
		
	}
}
