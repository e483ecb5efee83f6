/*
 * Shows the user's favorite recipes as a list of lines. The lines are read page by page from
 * RecipeRespository, with a footer that asks for the next page. The constructor registers a
 * FavoriteRecipesManager observer, builds the title bar and list, then reads the first page;
 * free() must be called to unregister that observer. lineRecipeBeans, lineHolders and
 * startPosition are shared by the observer, the adapter, the paging read and the scroll listener.
 * Row views are cached per position, and after each data change or show an idle pass requests
 * content for visible lines and frees distant ones.
 */
package com.cyveren.fitness.widget;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveren.fitness.MainActivity;
import com.cyveren.fitness.R;
import com.cyveren.fitness.SettingActivity;
import com.cyveren.recipe.bean.ListLineRecipeBeans;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.common.FavoriteRecipesManager;
import com.cyveren.recipe.common.ModifyObserver;
import com.cyveren.recipe.repository.RecipeRespository;

import java.util.ArrayList;
import java.util.HashMap;

public class FavorItemWidget extends MainItemWidget {

	private View root;

	private final int LINE_RECIPE_NUM = 2;

	private final int PAGE_SIZE = 8;

	/**
	 * Count of favorites already taken from the repository, used as the offset of the next page
	 * read. The observer keeps it in step with saves and deletes, so later pages neither repeat
	 * nor skip a row.
	 */
	private int startPosition = 0;

	public ListLineRecipeBeans lineRecipeBeans = new ListLineRecipeBeans(
			LINE_RECIPE_NUM);

	/**
	 * Built line views keyed by adapter position. Each was built from the line bean at that
	 * position, so any change to lineRecipeBeans must clear this map.
	 */
	public HashMap<Integer, ListLineRecipes> lineHolders = new HashMap<Integer, ListLineRecipes>();

	private ModifyObserver observer;

	public NetWorkView footer;
	public BaseAdapter adapter;
	public ListView listView;
	public FavorItemWidget(MainActivity context) {
		super(context);

		root = View.inflate(context, R.layout.a_favor, null);

		observer = new ModifyObserver() {

			@Override
			public void onSaved(RecipeList.Recipe recipe) {
				// A saved recipe is now held locally, so the next page read must start one row
				// later. Cached lines are dropped because the line bean at a position may now
				// differ, and getView rebuilds them.
				lineRecipeBeans.add(recipe);
				startPosition++;
				lineHolders.clear();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDeleted(RecipeList.Recipe recipe) {
				lineRecipeBeans.remove(recipe);
				// Never drops below zero, so a delete when nothing has been paged in leaves the
				// offset at 0.
				if (startPosition != 0)
					startPosition--;
				lineHolders.clear();
				adapter.notifyDataSetChanged();
			}
		};
		FavoriteRecipesManager.addObserver(observer);

		// initUI must run first, because readFavorRecipes uses footer, adapter and listView.
		initUI();
		readFavorRecipes();
	}

	private void initUI() {
		TitleBar bar = (TitleBar) root.findViewById(R.id.title_bar);

		TextView barText = (TextView) View.inflate(context,
				R.layout.v_title_text, null);
		barText.setText(R.string.favor_title);
		bar.addCenterView(barText);

		LinearLayout rightView = (LinearLayout) View.inflate(context,
				R.layout.v_title_setting_button, null);
		bar.addRightView(rightView);
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);
				context.startActivity(intent);
			}
		});

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored. A cached line is reused for its position; otherwise one
				// is built from that position's line bean and cached, so each position is built
				// once until lineHolders is cleared.
				ListLineRecipes lineRecipes = lineHolders.get(position);
				if (lineRecipes == null) {
					lineRecipes = new ListLineRecipes(context,
							lineRecipeBeans.lineRecipeBeans.get(position));
					lineHolders.put(position, lineRecipes);
				}
				return lineRecipes.build();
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
				return lineRecipeBeans.lineRecipeBeans.size();
			}
		};

		listView = (ListView) root.findViewById(R.id.favor_listview);
		footer = (NetWorkView) View
				.inflate(context, R.layout.v_net_work_view, null);
		footer.showProgress();
		// Tapping the footer reads the next page from startPosition.
		footer.setNetWorkViewClickListener(new NetWorkView.NetWorkViewClickListener() {

			@Override
			public void onClick(View v) {
				readFavorRecipes();
			}
		});
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		scrollListener = new OnRecipeListScrollListener();
		listView.setOnScrollListener(scrollListener);
	}

	private void readFavorRecipes() {

		footer.showProgress();
		// Reads on the calling thread; only the view updates are posted to the UI thread.
		final ArrayList<RecipeList.Recipe> recipes = RecipeRespository.getInstance(context)
				.getFavorRecipes(startPosition, PAGE_SIZE);
		lineRecipeBeans.addRecipes(recipes);
		// Advances by the number actually returned. With 13 favorites, the first read gives 8
		// (offset 8, footer offers more). A footer tap then gives 5 (offset 13), and since 5 < 8
		// the footer is removed.
		startPosition += recipes.size();
		
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				
				// Nothing in this class adds the footer back, so after a short page only observer
				// saves grow the list.
				if (recipes.size() < PAGE_SIZE){
					listView.removeFooterView(footer);
				} else
					footer.showMoreItem();
				
				// Waits 500 ms so the list has laid out the new rows before visible positions are
				// read.
				listView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						scrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
					}
				}, 500);
			}
		});
	}

	@Override
	public void onResume(Intent intent) {
		freshUI();
	}

	@Override
	public void free() {
		// Unregisters the observer added in the constructor, which otherwise keeps updating this
		// widget's list.
		FavoriteRecipesManager.deleteObserver(observer);
	}

	@Override
	public View getView() {
		return root;
	}

	@Override
	public void onShow(Intent intent) {
		freshUI();
	}

	/**
	 * Used on show and resume: redraws rows and, after the same 500 ms delay, runs an idle pass so
	 * lines now visible load their content.
	 */
	private void freshUI() {
		adapter.notifyDataSetChanged();
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		}, 500);
	}

	public OnRecipeListScrollListener scrollListener;

	private class OnRecipeListScrollListener implements AbsListView.OnScrollListener {

		public OnRecipeListScrollListener() {
		}

		// Loads visible lines and frees those two or more lines off screen
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lineRecipeBeans != null) {
				final int first = view.getFirstVisiblePosition();
				final int last = view.getLastVisiblePosition();
				final int count = lineRecipeBeans.lineRecipeBeans.size();
				for (int i = 0; i < count; i++) {
					ListLineRecipes lineRecipes = lineHolders.get(i);
					if (lineRecipes != null) {
						if (i >= first && i <= last) {
							lineRecipes.request();
						} else if (i >= 0 && i <= first - 2) {
							lineRecipes.free();
						} else if (i <= count - 1 && i >= last + 2) {
							lineRecipes.free();
						}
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
