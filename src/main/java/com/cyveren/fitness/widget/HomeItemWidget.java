/*
 * Shows recipe search results for several tags, one page per tag, in a swipeable PageControl with
 * a matching row of tab buttons. Each HomeItemPage owns its line beans, cached line views, paging
 * offset, pull-to-refresh list, footer and scroll listener, and pages holds them by tag index.
 * request(index) fetches one page of results for a tag through WebAPI. Its callbacks, run on the
 * UI thread, append or replace lines, set the footer state and run an idle pass that loads visible
 * lines. Page 0 is requested at construction; any other page is requested the first time it is
 * shown while empty.
 */
package com.cyveren.fitness.widget;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.fitness.BaseActivity;
import com.cyveren.fitness.R;
import com.cyveren.fitness.SettingActivity;
import com.cyveren.fitness.WebAPI;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.view.PageControl;
import com.cyveren.lib.view.PageControlNavigation;
import com.cyveren.lib.view.PullToRefreshListView;
import com.cyveren.recipe.bean.ListLineRecipeBeans;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.json.WebAPIException;

import java.util.HashMap;

public class HomeItemWidget extends MainItemWidget {

	/**
	 * Each entry is the tag sent to the recipe search for the page at the same index, and its
	 * length sets the number of pages.
	 */
	private static final String[] SEGMENT_TITLE = { "减肥食谱", "健康食谱", "美容食谱" };

	/**
	 * One row per tab, in SEGMENT_TITLE order: the clickable container id, then its label id.
	 */
	private static final int[][] TAB_IDS = {
			{ R.id.home_loser, R.id.home_loser_text },
			{ R.id.home_health, R.id.home_health_text },
			{ R.id.home_beauty, R.id.home_beauty_text } };

	private View root;

	private PageControl pageControl;

	private final int LINE_RECIPE_NUM = 2;

	private final int PAGE_SIZE = 8;

	private class HomeItemPage {

		/**
		 * Offset sent with the next request. Zero means the next answer is the first page of the
		 * list, which decides whether a refresh replaces the lines and how a failure is shown.
		 */
		private int startPosition = 0;

		public ListLineRecipeBeans lineRecipeBeans = new ListLineRecipeBeans(
				LINE_RECIPE_NUM);

		public HashMap<Integer, ListLineRecipes> lineHolders = new HashMap<Integer, ListLineRecipes>();

		/**
		 * Set by pull to refresh and cleared only by a successful answer. While set it is passed
		 * to the search, and together with startPosition 0 it makes the answer replace the current
		 * lines.
		 */
		public boolean fresh = false;
		public View listContainer;
		public BaseAdapter adapter;
		public PullToRefreshListView listView;
		public NetWorkView footer;
		public OnRecipeListScrollListener scrollListener;

		/**
		 * Needs pageControl already assigned, since the page view is added to it here. Pages are
		 * added in index order, so a PageControl page number matches its pages index.
		 */
		public HomeItemPage(final int index) {
			listContainer = View.inflate(context, R.layout.v_home_gallery_list, null);
			adapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					Logger.e("getView position : " + position);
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

			listView = (PullToRefreshListView) listContainer
					.findViewById(R.id.home_gallery_listview);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// The old lines stay on screen until the answer arrives, because reset() runs
					// only in the result and exception callbacks.
					startPosition = 0;
					pages[pageControl.getFocusIndex()].fresh = true;
					request(pageControl.getFocusIndex());
				}
			});
			listContainer.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			footer = (NetWorkView) View.inflate(context,
					R.layout.v_net_work_view, null);
			footer.showProgress();
			// Tapping the footer requests the focused page from its current offset, which either
			// loads the next page or retries after a failure.
			footer.setNetWorkViewClickListener(new NetWorkView.NetWorkViewClickListener() {

				@Override
				public void onClick(View v) {
					request(pageControl.getFocusIndex());
				}
			});
			listView.addFooterView(footer);
			listView.setAdapter(adapter);
			scrollListener = new OnRecipeListScrollListener(index);
			// The listener is set through the pull list's own hook, and index lets it reach the
			// right page.
			listView.setOnPullScrollListener(scrollListener);

			pageControl.addView(listContainer);
		}
		
		/**
		 * Drops cached line views together with the beans, since holders keyed by position would
		 * otherwise show old lines. The caller still has to notify the adapter.
		 */
		public void reset(){
			lineHolders.clear();
			lineRecipeBeans = new ListLineRecipeBeans(LINE_RECIPE_NUM);
		}
	}

	private int lastIndex = 0;

	/**
	 * Filled by initList; each slot is null until then.
	 */
	private HomeItemPage[] pages = new HomeItemPage[SEGMENT_TITLE.length];

	public HomeItemWidget(BaseActivity context) {
		super(context);

		root = View.inflate(context, R.layout.a_home, null);

		initUI();
		request(0);
	}

	private void initUI() {
		TitleBar bar = (TitleBar) root.findViewById(R.id.title_bar);

		TextView barText = (TextView) View.inflate(context,
				R.layout.v_title_text, null);
		barText.setText(R.string.home_title);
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

		// pageControl is assigned before initList because each HomeItemPage adds its view to it.
		pageControl = (PageControl) root.findViewById(R.id.home_list_page_control);
		initList();

		pageControl.setNavigation(new PageControlNavigation() {

			public void onDraw(Canvas canvas, Rect rect, int items, int position) {
			}

			public void onScrollOffset(int offset, int page) {
			}

			public void onChange(int to, int from, int total) {
				changeView(from, to);
				// Loads a page lazily on its first visit; a page that already holds lines keeps
				// them.
				if (pages[to].lineRecipeBeans.lineRecipeBeans.size() == 0)
					request(to);
			}
		});
		pageControl.show(0);

		for (int i = 0; i < TAB_IDS.length; i++) {
			final int to = i;
			root.findViewById(TAB_IDS[i][0]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the tab already selected does nothing. Otherwise the tab styles
					// switch and the page is shown.
					if (lastIndex != to) {
						changeView(lastIndex, to);
						pageControl.show(to);
					}
				}
			});
		}
	}

	private void changeView(int from, int to) {
		// lastIndex is the value that tab clicks compare against. The from tab is then styled as
		// normal and the to tab as focused.
		lastIndex = to;
		LinearLayout normal = (LinearLayout) root.findViewById(TAB_IDS[from][0]);
		normal.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent));
		TextView normalText = (TextView) root.findViewById(TAB_IDS[from][1]);
		normalText.setTextColor(context.getResources().getColor(
				R.color.text_gray));

		LinearLayout focus = (LinearLayout) root.findViewById(TAB_IDS[to][0]);
		focus.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bar_top_focus));
		TextView focusText = (TextView) root.findViewById(TAB_IDS[to][1]);
		focusText.setTextColor(context.getResources().getColor(R.color.white));
	}

	private void initList() {
		for (int i = 0; i < SEGMENT_TITLE.length; i++) {
			pages[i] = new HomeItemPage(i);
		}
	}

	private void request(final int index) {
		// Footer progress is shown for first loads and paging, but not for a pull refresh from
		// offset 0.
		if (!pages[index].fresh || pages[index].startPosition != 0)
			pages[index].footer.showProgress();
		// Pull refresh stays off while a request is out, and both callbacks turn it back on.
		pages[index].listView.setRefreshable(false);
		Protocol p = WebAPI.getTagSearchRecipes(context,
				SEGMENT_TITLE[index], pages[index].fresh,
				PAGE_SIZE, pages[index].startPosition);
		p.startTrans(new Protocol.OnJsonProtocolResult(RecipeList.class) {

			@Override
			public void onResult(Bean b) {
				final RecipeList result = (RecipeList) b;
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Old lines are replaced only for a refresh from the start; every other
						// answer appends to what the page holds.
						if (pages[index].fresh && pages[index].startPosition == 0)
							pages[index].reset();
						pages[index].fresh = false;
						pages[index].lineRecipeBeans.addRecipes(result);
						pages[index].adapter.notifyDataSetChanged();
						
						pages[index].listView.onRefreshComplete();
						pages[index].listView.setRefreshable(true);
						// A short page removes the footer. A full page re-adds it if an earlier
						// short page or failure removed it, then offers more.
						if (result.recipes.size() < PAGE_SIZE){
							pages[index].listView.removeFooterView(pages[index].footer);
						} else {
							if (pages[index].listView.getFooterViewsCount() == 0)
								pages[index].listView.addFooterView(pages[index].footer);
							pages[index].footer.showMoreItem();
						}
						
						// Advances by PAGE_SIZE, not by the count returned. A short page has just
						// removed the footer, so no further page is requested through it until a
						// refresh brings a full page and the footer back.
						pages[index].startPosition += PAGE_SIZE;
						// Example: a first load returns 8 (offset 8, footer offers more), and the
						// next returns 3 (offset 16, footer removed).
						pages[index].listView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								pages[index].scrollListener.onScrollStateChanged(pages[index].listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
							}
						}, 500);
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pages[index].listView.onRefreshComplete();
						pages[index].listView.setRefreshable(true);
						// A failure on the first page clears it and leaves the footer as the only
						// row. Its message depends on whether the error is a WebAPIException, and
						// a tap retries from offset 0. A failure further down only removes the
						// footer and keeps the lines shown. fresh is not cleared here, so a retry
						// after a failed refresh still asks fresh.
						if (pages[index].startPosition == 0){
							pages[index].reset();
							pages[index].adapter.notifyDataSetChanged();
							if (pages[index].listView.getFooterViewsCount() == 0)
								pages[index].listView.addFooterView(pages[index].footer);
							if (e instanceof WebAPIException){
								pages[index].footer.showNoData("没有找到菜谱");
							} else
								pages[index].footer.showNoData("信号不太好");
						} else
							pages[index].listView.removeFooterView(pages[index].footer);										
					}
				});
			}
		});
	}


	@Override
	public void free() {
	}

	@Override
	public View getView() {
		return root;
	}

	@Override
	public void onShow(Intent intent) {
	}

	@Override
	public void onResume(Intent intent) {
	}

	private class OnRecipeListScrollListener implements
			PullToRefreshListView.OnPullListViewScrollListener {

		/** The page whose list this listener follows. */
		private final int index;

		public OnRecipeListScrollListener(int index) {
			this.index = index;
		}

		// Loads visible lines and frees those two or more lines off screen
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& pages[index].lineRecipeBeans != null) {
				int headerCount = pages[index].listView.getHeaderViewsCount();
				final int first = view.getFirstVisiblePosition() - headerCount;
				final int last = view.getLastVisiblePosition() - headerCount;
				final int count = pages[index].lineRecipeBeans.lineRecipeBeans.size();
				for (int i = 0; i < count; i++) {
					ListLineRecipes lineRecipes = pages[index].lineHolders.get(i);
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
