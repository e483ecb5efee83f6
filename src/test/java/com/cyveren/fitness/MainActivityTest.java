/*
 * Drives the main screen against the stub server and the local stores. It covers the home tab's
 * tag pages with paging, pull refresh, failures and switching by tap or swipe. It also covers the
 * favourites tab, which follows saves and removals, the shopping list tab, which ticks, clears and
 * reloads on resume, and the bottom bar. Helpers read recipe names from a list's adapter, find the
 * list in a home page, read the resource behind a background and fake a drag with four touch
 * events. Steps that depend on requests made on other threads use waitFor.
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.recipe;
import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.text;
import static com.cyveren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveren.lib.view.PageControl;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.repository.IngredientsListRespository;
import com.cyveren.recipe.repository.RecipeRespository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The application context, used to fill the repositories before the activity starts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The recipe names of a list's lines, in order, as its adapter builds them. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Only the rows between the headers and footers are recipe lines. For example, 6 rows with
		// one header and one footer give 4 lines, which is at most 8 names.
		int lines = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < lines; i++) {
			// Adapter positions count the headers, so line i is fetched at i plus the header
			// count.
			View line = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			for (int id : new int[] { R.id.home_container1, R.id.home_container2 }) {
				ViewGroup cell = line.findViewById(id);
				// An empty cell, as on a short last line, adds no name.
				if (cell.getChildCount() > 0) {
					names.add(text(cell, R.id.home_image_name));
				}
			}
		}
		return names;
	}

	private static ListView page(Activity activity, int index) {
		PageControl pages = activity.findViewById(R.id.home_list_page_control);
		// Each page of the control holds its own list under this id.
		return ((ViewGroup) pages.getChildAt(index)).findViewById(R.id.home_gallery_listview);
	}

	private static int background(Activity activity, int id) {
		// Gives the drawable resource the background was built from, to compare with the focus and
		// transparent drawables.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// All four events share the down time t, spaced 10 ms apart. The midpoint move lets the
		// view see the gesture start before it ends.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Lays the view out at once a pixel shorter, as a change of the window's height would. */
	private static void layOut(View view) {
		// Changing the bottom forces a real layout pass, so the list reads its adapter again.
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 1);
	}

	@Test
	public void startsOnTheHomeTabWithTheFirstTagsRecipes() throws Exception {
		startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = page(activity, 0);
		// Eight names, in four lines of two, make the first tag's first page.
		waitFor(() -> names(list).size() == 8);
		assertEquals("凉拌黄瓜", names(list).get(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_list_page_control).getVisibility());
		View cell = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("128次收藏", text(cell, R.id.home_image_num));
		// Tapping the first recipe's image opens the recipe screen, and the title bar's first
		// button opens the settings.
		cell.findViewById(R.id.home_image_recipe).performClick();
		assertEquals(".RecipeActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
		((ViewGroup) activity.findViewById(R.id.title_bar_right_container)).getChildAt(0).performClick();
		assertEquals(".SettingActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
	}

	@Test
	public void homePagesLoadPageByPageRefreshAndSwitchByTapOrSwipe() throws Exception {
		startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = page(activity, 0);
		waitFor(() -> names(list).size() == 8);
		// This row count before paging lets the loop below tell when the next page has arrived.
		int lines = list.getAdapter().getCount();
		list.findViewById(R.id.more_items).performClick();
		// The page arrives on the request's thread; a layout before the main thread takes it
		// finds the list as it was told.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end
				&& list.getAdapter().getCount() == lines;) {
			Thread.sleep(10);
		}
		// This layout makes the list take in the new count.
		layOut(list);
		// Nine names mean the second page added one recipe. That short page removes the footer, so
		// no further page can be asked for.
		waitFor(() -> names(list).size() == 9);
		assertEquals(0, list.getFooterViewsCount());

		// A drag of 390 pixels down from near the top pulls far enough to refresh, which brings
		// the list back to its first eight names.
		drag(list, 100, 10, 100, 400);
		waitFor(() -> names(list).size() == 8);
		list.findViewById(R.id.more_items).performClick();
		waitFor(() -> names(list).size() == 9);

		// Tapping the second tag focuses its button, unfocuses the first one and loads page 1.
		activity.findViewById(R.id.home_health).performClick();
		assertEquals(R.drawable.bar_top_focus, background(activity, R.id.home_health));
		assertEquals(R.drawable.transparent, background(activity, R.id.home_loser));
		waitFor(() -> names(page(activity, 1)).equals(List.of("山药排骨汤", "五谷豆浆")));

		// The page control gets a leftward offset of 280, which must exceed a quarter of its
		// width, so it moves from page 1 to page 2.
		drag(activity.findViewById(R.id.home_list_page_control), 300, 100, 20, 100);
		assertEquals(2, ((PageControl) activity.findViewById(R.id.home_list_page_control)).getFocusIndex());
		assertEquals(R.drawable.bar_top_focus, background(activity, R.id.home_beauty));
		// The third tag has no recipes, so its page shows the empty message.
		waitFor(() -> "没有找到菜谱".equals(text(page(activity, 2), R.id.no_data_text)));
	}

	@Test
	public void aFailedRefreshEmptiesTheListAndSaysSo() throws Exception {
		startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = page(activity, 0);
		waitFor(() -> names(list).size() == 8);
		// With the server stopped, the refresh below fails.
		StubServer.stop();
		drag(list, 100, 10, 100, 400);
		waitFor(() -> "信号不太好".equals(text(list, R.id.no_data_text)));
		// This layout lets the list drop its old lines before the names are read.
		layOut(list);
		assertEquals(List.of(), names(list));

		// After a short page has taken the footer away, the failure still has it to show in.
		startServer();
		drag(list, 100, 10, 100, 400);
		waitFor(() -> names(list).size() == 8);
		list.findViewById(R.id.more_items).performClick();
		waitFor(() -> names(list).size() == 9);
		StubServer.stop();
		drag(list, 100, 10, 100, 400);
		// The message view is looked up anew and may be missing until the failure shows it, hence
		// the null check.
		waitFor(() -> list.findViewById(R.id.no_data_text) != null && "信号不太好".equals(text(list, R.id.no_data_text)));
	}

	@Test
	public void homeActivityShowsThePageAloneAndSaysWhenTheRequestFails() throws Exception {
		// With no server running, the page's first request fails.
		StubServer.stop();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> "信号不太好".equals(text(page(activity, 0), R.id.no_data_text)));
	}

	@Test
	public void favouritesShowByEightsAndFollowTheRecipeScreen() throws Exception {
		RecipeRespository favourites = RecipeRespository.getInstance(app);
		// Nine favourites are saved in order, cook ids 101 to 109, so 109 is the newest.
		for (int id = 101; id <= 109; id++) {
			favourites.saveFavoriteRecipe(recipe(id));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_tab_favor).performClick();
		ListView list = activity.findViewById(R.id.favor_listview);
		assertEquals(8, names(list).size());
		// Favourites list newest first, so the first name belongs to the last recipe saved.
		assertEquals("蒜蓉蒸娃娃菜", names(list).get(0));
		list.findViewById(R.id.more_items).performClick();
		// Idling the main looper is enough here, because there is no request to wait for.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, names(list).size());
		// The ninth favourite fills a short second page, so the footer goes away.
		assertEquals(0, list.getFooterViewsCount());

		RecipeList.Recipe soup = recipe(201);
		// Saving notifies FavoriteRecipesManager's observers, and the open list shows the new
		// recipe first without a reload.
		favourites.saveFavoriteRecipe(soup);
		assertEquals("山药排骨汤", names(list).get(0));
		// The delete goes by cook_id, so a fresh copy of recipe 101 removes the stored one, and
		// the count drops from ten back to nine.
		favourites.removeFavorite(recipe(101));
		assertEquals(9, names(list).size());
		assertFalse(names(list).contains("凉拌黄瓜"));
	}

	@Test
	public void shoppingListTabShowsCurrentDataTicksAndEmpties() throws Exception {
		IngredientsListRespository shopping = IngredientsListRespository.getInstance(app);
		shopping.saveRecipe(recipe(101));
		shopping.saveRecipe(recipe(102));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.main_tab_ingredient).performClick();
		ListView list = activity.findViewById(R.id.ingredient_list);
		// Two recipes give thirteen rows, and position 2 holds the major ingredients heading.
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("这2道菜所需要的主料", ((TextView) list.getAdapter().getView(2, null, list)).getText());
		((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.ingredientlist_checkbox)).performClick();
		// The tick at position 3 is saved as recipe 101's first major ingredient.
		assertEquals(1, shopping.getRecipe(101).major.get(0).checked);

		// The tab's title bar sits under the list's parent, and its first button clears the list.
		View bar = ((View) list.getParent()).findViewById(R.id.title_bar_right_container);
		View clear = ((ViewGroup) bar).getChildAt(0);
		clear.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing empties the adapter at once, headings included.
		assertEquals(0, list.getAdapter().getCount());

		shopping.saveRecipe(recipe(103));
		// Pausing and resuming makes the tab read the store again, which now gives one recipe in
		// seven rows.
		controller.pause().resume();
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void theBottomBarSwitchesTabsAndBackClosesTheApp() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_tab_favor).performClick();
		// A tab shows or hides through its list's parent, so the favourites parent is visible and
		// the home page control's parent is gone.
		assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.favor_listview).getParent()).getVisibility());
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.home_list_page_control).getParent()).getVisibility());
		assertEquals(R.drawable.bar_top_focus, background(activity, R.id.main_tab_favor));
		// A back key press, down then up, closes the app from the main screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
