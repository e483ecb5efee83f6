/*
 * Shows the saved ingredient list: one row per recipe held by IngredientsListRespository, plus a
 * title button that deletes every entry after confirmation. Rows come from an IngredientListItem
 * built over the loaded recipes; the adapter only passes count and views through to it. The list
 * is loaded in freshUI, which runs on resume and after deletion but not in the constructor. Each
 * load is followed by a delayed idle pass that asks visible rows to load and frees distant ones.
 */
package com.cyveren.fitness.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveren.fitness.MainActivity;
import com.cyveren.fitness.R;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.repository.IngredientsListRespository;

import java.util.ArrayList;

public class IngredientItemWidget extends MainItemWidget {

	private View root;

	private BaseAdapter adapter;
	private ListView listView;

	/**
	 * Rebuilt on each freshUI over the current recipes. It is null before the first load, when the
	 * adapter reports zero rows.
	 */
	private IngredientListItem ingredientListItem;

	/**
	 * Starts empty, so free() loops zero times before the first load, while ingredientListItem is
	 * still null.
	 */
	private ArrayList<RecipeList.Recipe> recipes = new ArrayList<RecipeList.Recipe>();

	public IngredientItemWidget(MainActivity context) {
		super(context);

		root = View.inflate(context, R.layout.a_ingredients, null);

		initUI();
	}

	private void initUI() {
		TitleBar bar = (TitleBar) root.findViewById(R.id.title_bar);

		TextView barText = (TextView) View.inflate(context,
				R.layout.v_title_text, null);
		barText.setText(R.string.ingredient_title);
		bar.addCenterView(barText);

		Button button = (Button) View.inflate(context,
				R.layout.v_title_right_button, null);
		button.setText("清空");
		bar.addRightView(button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("确认删除所有清单？")
						.setNegativeButton("否", null)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletes the whole list from the repository, then reloads
										// so the now empty list is shown.
										IngredientsListRespository.getInstance(
												context).deleteRecipes();
										freshUI();
									}
								}).show();
			}
		});

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return ingredientListItem.getView(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return ingredientListItem == null ? 0 : ingredientListItem
						.getCount();
			}
		};

		listView = (ListView) root.findViewById(R.id.ingredient_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(null);
		onListScrollListener = new OnListScrollListener();
		listView.setOnScrollListener(onListScrollListener);
	}

	@Override
	public void onResume(Intent intent) {
		freshUI();
	}

	@Override
	public void free() {
		// Frees every row of the current list, whether or not it was loaded.
		for (int i = 0; i < recipes.size(); i++) {
			ingredientListItem.free(i);
		}
	}

	@Override
	public View getView() {
		return root;
	}
	
	@Override
	public void onShow(Intent intent) {	
	}
	
	private void freshUI(){
		// Reads the list again and replaces both the recipes and the row source, so rows built for
		// the old list are not reused.
		recipes = IngredientsListRespository.getInstance(context).getRecipes();
		ingredientListItem = new IngredientListItem(context, recipes);
		
		adapter.notifyDataSetChanged();
		listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onListScrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		}, 500);
	}

	private OnListScrollListener onListScrollListener;

	private class OnListScrollListener implements AbsListView.OnScrollListener {

		public OnListScrollListener() {
		}

		// Loads visible items and frees those two or more rows off screen
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& recipes != null) {
				final int first = view.getFirstVisiblePosition();
				final int last = view.getLastVisiblePosition();
				final int count = recipes.size();
				// Indexes are rows directly, as no header view is added. Example with first 2 and
				// last 5: rows 2 to 5 are requested, row 0 freed, rows 1 and 6 kept, and row 7
				// onward freed.
				for (int i = 0; i < count; i++) {
					if (i >= first && i <= last) {
						ingredientListItem.request(i);
					} else if (i >= 0 && i <= first - 2) {
						ingredientListItem.free(i);
					} else if (i <= count - 1 && i >= last + 2) {
						ingredientListItem.free(i);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
}
